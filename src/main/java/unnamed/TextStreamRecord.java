package unnamed;

import java.util.Map;

/** The header of a text stream as the Rust library sends it (a uniffi record). */
public final class TextStreamRecord {
    /** Reads the record's fields in order. */
    public static final FfiConverter<TextStreamRecord> CONVERTER = buffer -> new TextStreamRecord(
        FfiConverters.readString(buffer),
        FfiConverters.readString(buffer),
        buffer.getLong(),
        buffer.get() == 0 ? null : new SizeValue(buffer.getLong()),
        FfiConverters.readStringMap(buffer));

    public final String streamId;
    public final String topic;
    public final long timestamp;
    public final SizeValue totalSize;
    public final Map<String, String> attributes;

    public TextStreamRecord(String streamId, String topic, long timestamp, SizeValue totalSize, Map<String, String> attributes) {
        this.streamId = streamId;
        this.topic = topic;
        this.timestamp = timestamp;
        this.totalSize = totalSize;
        this.attributes = attributes;
    }
}
