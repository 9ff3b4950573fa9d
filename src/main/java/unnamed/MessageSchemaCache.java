package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;

/**
 * One schema per message class, kept in a ConcurrentHashMap so threads can share it.
 */
public final class MessageSchemaCache {
    public static final MessageSchemaCache INSTANCE = new MessageSchemaCache();
    public final ConcurrentHashMap schemaCache = new ConcurrentHashMap();
    public final q20 schemaFactory = new q20(2);

    public final z41 getSchema(Class messageType) {
        p70.a("messageType", messageType);
        ConcurrentHashMap cache = this.schemaCache;
        z41 schema = (z41) cache.get(messageType);
        // A cached schema is returned without building anything.
        if (schema != null) {
            return schema;
        }
        Class generatedMessageClass = d51.a;
        boolean isLiteMessage = GeneratedMessageLite.class.isAssignableFrom(messageType);
        xv noExtensions = null;
        // A class must extend e20, or d51.a when that is non-null; when d51.a is null, every class
        // passes.
        if (!isLiteMessage && (generatedMessageClass = d51.a) != null && !generatedMessageClass.isAssignableFrom(messageType)) {
            Logger.illegalArgument("Message classes must extend GeneratedMessage or GeneratedMessageLite");
            // Failures return null and are not cached, so later calls try again.
            return null;
        }
        ty0 messageInfo = ((pl0) this.schemaFactory.e).a(messageType);
        // Bit 2 of d selects the xm0 schema; otherwise vm0.w builds a full schema.
        if ((messageInfo.d & 2) == 2) {
            if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
                qh1 unknownFieldSchema = d51.c;
                xv extensionSchema = zv.a;
                MessageLite defaultInfo = messageInfo.a;
                schema = new xm0(unknownFieldSchema, extensionSchema, defaultInfo);
            } else {
                qh1 unknownFieldSchema = d51.b;
                xv extensionSchema = zv.b;
                // zv.b can be null. Then no schema can be built for non-e20 classes on this path.
                if (extensionSchema == null) {
                    Logger.illegalState("Protobuf runtime is not correctly loaded.");
                    return null;
                }
                MessageLite defaultInfo = messageInfo.a;
                schema = new xm0(unknownFieldSchema, extensionSchema, defaultInfo);
            }
        } else if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
            uo0 newInstanceSchema = wo0.b;
            kc0 listFieldSchema = lc0.b;
            qh1 unknownFieldSchema = d51.c;
            // An extension schema is used only when s is not 1; the e20 path then takes zv.a.
            xv extensionSchema = qu0.s(messageInfo.a()) != 1 ? zv.a : noExtensions;
            schema = vm0.w(messageInfo, newInstanceSchema, listFieldSchema, unknownFieldSchema, extensionSchema, cm0.b);
        } else {
            uo0 newInstanceSchema = wo0.a;
            kc0 listFieldSchema = lc0.a;
            qh1 unknownFieldSchema = d51.b;
            xv extensionSchema = null;
            if (qu0.s(messageInfo.a()) != 1) {
                xv fullExtensionSchema = zv.b;
                if (fullExtensionSchema == null) {
                    Logger.illegalState("Protobuf runtime is not correctly loaded.");
                    return null;
                }
                extensionSchema = fullExtensionSchema;
            }
            schema = vm0.w(messageInfo, newInstanceSchema, listFieldSchema, unknownFieldSchema, extensionSchema, cm0.a);
        }
        // If two threads build at once, the first stored schema wins and both callers get that
        // instance.
        z41 existing = (z41) cache.putIfAbsent(messageType, schema);
        return existing == null ? schema : existing;
    }
}
