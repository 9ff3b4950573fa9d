package unnamed;

/** Position of a protobuf syntax in its enum (1 = proto3, which allows no extensions). */
public final class qu0 {
    private qu0() {
    }

    public static int s(Enum syntax) {
        return syntax.ordinal();
    }
}
