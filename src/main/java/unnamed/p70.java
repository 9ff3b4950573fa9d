package unnamed;

/** Protobuf's Internal.checkNotNull: a null value fails with the value's name. */
public final class p70 {
    private p70() {
    }

    public static void a(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }
}
