package unnamed;

import java.util.Map;

/** Conversions of the Rust library's stream records. */
public final class MathUtilsKt {
    private MathUtilsKt() {
    }

    public static StreamAttributes toAttributes(Map<String, String> attributes) {
        return new StreamAttributes(attributes);
    }

    /** totalSize stays null when the record carries no size. */
    public static TextStreamInfo toTextStreamInfo(TextStreamRecord record, StreamAttributes attributes) {
        Long totalSize = record.totalSize != null ? Long.valueOf(record.totalSize.value) : null;
        return new TextStreamInfo(record.streamId, record.topic, record.timestamp, totalSize, attributes);
    }
}
