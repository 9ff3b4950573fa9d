package unnamed;

/**
 * Protobuf's SchemaUtil constants: GENERATED_MESSAGE_CLASS is the full runtime's GeneratedMessage
 * class (null when only the lite runtime is present), PROTO2_UNKNOWN_FIELD_SET_SCHEMA the full
 * runtime's unknown-field schema (null: not on the class path), UNKNOWN_FIELD_SET_LITE_SCHEMA the
 * lite runtime's.
 */
public final class SchemaUtil {
    public static final Class GENERATED_MESSAGE_CLASS = generatedMessageClass();
    public static final UnknownFieldSchema PROTO2_UNKNOWN_FIELD_SET_SCHEMA = null;
    public static final UnknownFieldSchema UNKNOWN_FIELD_SET_LITE_SCHEMA = new UnknownFieldSchema();

    private static Class generatedMessageClass() {
        try {
            return Class.forName("com.google.protobuf.GeneratedMessage");
        } catch (Throwable e) {
            return null;
        }
    }
}
