/*
 * Decodes a byte stream header from a buffer by reading the fields strictly in declaration order;
 * reordering the reads would shift every later field.
 */
package unnamed;

import java.util.Map;

/** The header of a byte stream as the Rust library sends it (a uniffi record). */
public final class ByteStreamRecord {
    /** Reads the record's fields in order. */
    public static final FfiConverter<ByteStreamRecord> CONVERTER = buffer -> new ByteStreamRecord(
        FfiConverters.readString(buffer),
        FfiConverters.readString(buffer),
        FfiConverters.readString(buffer),
        buffer.get() == 0 ? null : new SizeValue(buffer.getLong()),
        buffer.getLong(),
        FfiConverters.readString(buffer),
        FfiConverters.readOptionalString(buffer),
        FfiConverters.readStringMap(buffer));

    public final String streamId;
    public final String topic;
    public final String mimeType;
    /**
     * Null when the tag byte before it was 0; any other tag byte means an eight-byte long follows.
     */
    public final SizeValue totalSize;
    public final long timestamp;
    public final String name;
    /**
     * Read through readOptionalString, so unlike name it may be null.
     */
    public final String metadata;
    /**
     * The attributes come last in the buffer and are read as a string map.
     */
    public final Map<String, String> attributes;

    public ByteStreamRecord(String streamId, String topic, String mimeType, SizeValue totalSize, long timestamp,
                            String name, String metadata, Map<String, String> attributes) {
        this.streamId = streamId;
        this.topic = topic;
        this.mimeType = mimeType;
        this.totalSize = totalSize;
        this.timestamp = timestamp;
        this.name = name;
        this.metadata = metadata;
        this.attributes = attributes;
    }
}
