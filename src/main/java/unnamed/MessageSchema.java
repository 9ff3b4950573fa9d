package unnamed;

import com.google.protobuf.SchemaAccess;

/**
 * Protobuf's MessageSchema. newSchema is built by protobuf's runtime: the arguments are one runtime's
 * placeholders (MessageSchemaCache passes all lite or all full ones), so that runtime's real schemas
 * are used, with an extension schema only when one is given.
 */
public final class MessageSchema {
    private MessageSchema() {
    }

    public static Schema newSchema(MessageInfo messageInfo, NewInstanceSchema newInstanceSchema, ListFieldSchema listFieldSchema, UnknownFieldSchema unknownFieldSchema, ExtensionSchema extensionSchema, MapFieldSchema mapFieldSchema) {
        return SchemaAccess.newSchema(messageInfo.info, newInstanceSchema == NewInstanceSchemas.LITE, extensionSchema != null);
    }
}
