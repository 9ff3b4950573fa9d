package unnamed;

/**
 * Protobuf's MessageSchema. Building one (newSchema) reads the message layout through members that
 * are package-private in protobuf's runtime, so this copy cannot build one.
 */
public final class vm0 {
    private vm0() {
    }

    public static z41 w(ty0 messageInfo, uo0 newInstanceSchema, kc0 listFieldSchema, qh1 unknownFieldSchema, xv extensionSchema, cm0 mapFieldSchema) {
        throw new UnsupportedOperationException("MessageSchema.newSchema is internal to protobuf's runtime");
    }
}
