package com.google.protobuf;

/**
 * Reaches protobuf's package-private schema machinery for unnamed.MessageInfoFactory (message info)
 * and unnamed.MessageSchema (MessageSchema.newSchema). An instance is the unnamed.Schema that
 * unnamed.MessageSchema.newSchema returns: it holds the real schema.
 */
public final class SchemaAccess implements unnamed.Schema {
    final Schema<?> schema;

    private SchemaAccess(Schema<?> schema) {
        this.schema = schema;
    }

    /**
     * ManifestSchemaFactory's message-info factory: generated lite classes only (the descriptor
     * factory of the full runtime is not on the class path), with its message for the rest.
     */
    public static unnamed.MessageInfo messageInfoFor(Class<?> messageType) {
        GeneratedMessageInfoFactory factory = GeneratedMessageInfoFactory.getInstance();
        if (!factory.isSupported(messageType)) {
            throw new UnsupportedOperationException("No factory is available for message type: " + messageType.getName());
        }
        MessageInfo info = factory.messageInfoFor(messageType);
        return new unnamed.MessageInfo(info.isMessageSetWireFormat() ? 2 : 0, info.getDefaultInstance(), info.getSyntax(), info);
    }

    /** MessageSchema.newSchema with the lite or the full runtime's schemas; no extension schema unless asked. */
    public static unnamed.Schema newSchema(Object messageInfo, boolean lite, boolean extensions) {
        return new SchemaAccess(MessageSchema.newSchema(null, (MessageInfo) messageInfo,
                lite ? NewInstanceSchemas.lite() : NewInstanceSchemas.full(),
                lite ? ListFieldSchema.lite() : ListFieldSchema.full(),
                lite ? SchemaUtil.unknownFieldSetLiteSchema() : SchemaUtil.proto2UnknownFieldSetSchema(),
                !extensions ? null : lite ? ExtensionSchemas.lite() : ExtensionSchemas.full(),
                lite ? MapFieldSchemas.lite() : MapFieldSchemas.full()));
    }
}
