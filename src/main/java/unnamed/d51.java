package unnamed;

/**
 * Protobuf's SchemaUtil constants: a is the full runtime's GeneratedMessage class (null when only the
 * lite runtime is present), b the full runtime's unknown-field schema (null: not on the class path),
 * c the lite runtime's.
 */
public final class d51 {
    public static final Class a = generatedMessageClass();
    public static final qh1 b = null;
    public static final qh1 c = new qh1();

    private static Class generatedMessageClass() {
        try {
            return Class.forName("com.google.protobuf.GeneratedMessage");
        } catch (Throwable e) {
            return null;
        }
    }
}
