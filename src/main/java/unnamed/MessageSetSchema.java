/*
 * Keeps, for one message-set type, the unknown-field schema, the extension schema and the default
 * instance, all given at construction and never changed afterwards.
 */
package unnamed;

import com.google.protobuf.MessageLite;

/** Protobuf's MessageSetSchema: a schema for message-set wire format messages. */
public final class MessageSetSchema implements Schema {
    public final UnknownFieldSchema unknownFieldSchema;
    public final ExtensionSchema extensionSchema;
    public final MessageLite defaultInstance;

    public MessageSetSchema(UnknownFieldSchema unknownFieldSchema, ExtensionSchema extensionSchema, MessageLite defaultInstance) {
        this.unknownFieldSchema = unknownFieldSchema;
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }
}
