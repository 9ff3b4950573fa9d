package unnamed;

import com.google.protobuf.SchemaAccess;

/**
 * Protobuf's MessageSchema. newSchema is built by protobuf's runtime: the arguments are one runtime's
 * placeholders (MessageSchemaCache passes all lite or all full ones), so that runtime's real schemas
 * are used, with an extension schema only when one is given.
 */
public final class vm0 {
    private vm0() {
    }

    public static z41 w(ty0 messageInfo, uo0 newInstanceSchema, kc0 listFieldSchema, qh1 unknownFieldSchema, xv extensionSchema, cm0 mapFieldSchema) {
        return SchemaAccess.newSchema(messageInfo.info, newInstanceSchema == wo0.b, extensionSchema != null);
    }
}
