/*
 * Builds and caches one protobuf Schema per message class. getSchema checks the cache, validates
 * the class, reads its MessageInfo, and picks MessageSetSchema or MessageSchema, with lite or full
 * helper schemas depending on whether the class extends GeneratedMessageLite. The result is stored
 * with putIfAbsent, so concurrent callers end up sharing one instance. Any failed check returns
 * null and caches nothing.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;

public final class MessageSchemaCache {
    public static final MessageSchemaCache INSTANCE = new MessageSchemaCache();
    /**
     * Maps message classes to their Schema and is shared by every caller of INSTANCE.
     */
    public final ConcurrentHashMap schemaCache = new ConcurrentHashMap();
    /**
     * getSchema uses only its messageInfoFactory.
     */
    public final q20 schemaFactory = new q20(2);

    public final Schema getSchema(Class messageType) {
        // Runs before the lookup, since ConcurrentHashMap.get throws NullPointerException for a
        // null key.
        ProtobufInternal.checkNotNull("messageType", messageType);
        ConcurrentHashMap cache = this.schemaCache;
        Schema schema = (Schema) cache.get(messageType);
        // Fast path: a cached schema is returned without building anything.
        if (schema != null) {
            return schema;
        }
        Class generatedMessageClass = SchemaUtil.GENERATED_MESSAGE_CLASS;
        boolean isLiteMessage = GeneratedMessageLite.class.isAssignableFrom(messageType);
        ExtensionSchema noExtensions = null;
        // A class must extend GeneratedMessageLite, or SchemaUtil.GENERATED_MESSAGE_CLASS when that is
        // non-null; when SchemaUtil.GENERATED_MESSAGE_CLASS is null, every class passes.
        if (!isLiteMessage && (generatedMessageClass = SchemaUtil.GENERATED_MESSAGE_CLASS) != null && !generatedMessageClass.isAssignableFrom(messageType)) {
            // Null is returned after the log call, and nothing is cached for this class.
            Logger.illegalArgument("Message classes must extend GeneratedMessage or GeneratedMessageLite");
            return null;
        }
        MessageInfo messageInfo = this.schemaFactory.messageInfoFactory.messageInfoFor(messageType);
        // Bit 2 of flags selects the MessageSetSchema; otherwise MessageSchema.newSchema builds a full schema.
        if ((messageInfo.flags & 2) == 2) {
            // Lite classes pair with the lite unknown-field schema and ExtensionSchemas.LITE; all
            // others use the proto2 unknown-field schema and ExtensionSchemas.FULL.
            if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
                UnknownFieldSchema unknownFieldSchema = SchemaUtil.UNKNOWN_FIELD_SET_LITE_SCHEMA;
                ExtensionSchema extensionSchema = ExtensionSchemas.LITE;
                MessageLite defaultInfo = messageInfo.defaultInstance;
                schema = new MessageSetSchema(unknownFieldSchema, extensionSchema, defaultInfo);
            } else {
                UnknownFieldSchema unknownFieldSchema = SchemaUtil.PROTO2_UNKNOWN_FIELD_SET_SCHEMA;
                ExtensionSchema extensionSchema = ExtensionSchemas.FULL;
                // ExtensionSchemas.FULL can be null. Then no schema can be built for non-lite classes on this path.
                if (extensionSchema == null) {
                    Logger.illegalState("Protobuf runtime is not correctly loaded.");
                    return null;
                }
                MessageLite defaultInfo = messageInfo.defaultInstance;
                schema = new MessageSetSchema(unknownFieldSchema, extensionSchema, defaultInfo);
            }
        } else if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
            NewInstanceSchema newInstanceSchema = NewInstanceSchemas.LITE;
            ListFieldSchema listFieldSchema = ListFieldSchemas.LITE;
            UnknownFieldSchema unknownFieldSchema = SchemaUtil.UNKNOWN_FIELD_SET_LITE_SCHEMA;
            // An extension schema is used only when the syntax ordinal is not 1; the lite path then takes ExtensionSchemas.LITE.
            ExtensionSchema extensionSchema = messageInfo.getSyntax().ordinal() != 1 ? ExtensionSchemas.LITE : noExtensions;
            schema = MessageSchema.newSchema(messageInfo, newInstanceSchema, listFieldSchema, unknownFieldSchema, extensionSchema, MapFieldSchema.LITE);
        } else {
            // Non-lite classes take the FULL helpers for instances, lists and maps, matching the
            // lite branch's choice of LITE ones.
            NewInstanceSchema newInstanceSchema = NewInstanceSchemas.FULL;
            ListFieldSchema listFieldSchema = ListFieldSchemas.FULL;
            UnknownFieldSchema unknownFieldSchema = SchemaUtil.PROTO2_UNKNOWN_FIELD_SET_SCHEMA;
            ExtensionSchema extensionSchema = null;
            // Same syntax rule as the lite branch, but a null ExtensionSchemas.FULL only aborts
            // when an extension schema is needed; with ordinal 1 the schema is built without one.
            if (messageInfo.getSyntax().ordinal() != 1) {
                ExtensionSchema fullExtensionSchema = ExtensionSchemas.FULL;
                if (fullExtensionSchema == null) {
                    Logger.illegalState("Protobuf runtime is not correctly loaded.");
                    return null;
                }
                extensionSchema = fullExtensionSchema;
            }
            schema = MessageSchema.newSchema(messageInfo, newInstanceSchema, listFieldSchema, unknownFieldSchema, extensionSchema, MapFieldSchema.FULL);
        }
        // If another thread cached a schema first, that one wins and the schema built here is
        // dropped, so every caller gets the same instance for a class.
        Schema existing = (Schema) cache.putIfAbsent(messageType, schema);
        return existing == null ? schema : existing;
    }
}
