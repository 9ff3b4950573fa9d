package unnamed;

import com.google.protobuf.MessageLite;

/** Protobuf's MessageSetSchema: a schema for message-set wire format messages. */
public final class xm0 implements z41 {
    public final qh1 unknownFieldSchema;
    public final xv extensionSchema;
    public final MessageLite defaultInstance;

    public xm0(qh1 unknownFieldSchema, xv extensionSchema, MessageLite defaultInstance) {
        this.unknownFieldSchema = unknownFieldSchema;
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }
}
