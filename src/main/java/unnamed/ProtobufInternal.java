package unnamed;

/** Protobuf's Internal.checkNotNull: a null value fails with the value's name. */
public final class ProtobufInternal {
    private ProtobufInternal() {
    }

    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }
}
