/*
 * Holds a text stream's id, topic, timestamp, optional total size and attributes, all fixed at
 * construction, for its handler to read.
 */
package unnamed;

/** What a text stream's handler learns of it. */
public final class TextStreamInfo {
    public final String streamId;
    public final String topic;
    public final long timestamp;
    /**
     * A boxed Long, so the size can be absent as null.
     */
    public final Long totalSize;
    public final StreamAttributes attributes;

    public TextStreamInfo(String streamId, String topic, long timestamp, Long totalSize, StreamAttributes attributes) {
        this.streamId = streamId;
        this.topic = topic;
        this.timestamp = timestamp;
        this.totalSize = totalSize;
        this.attributes = attributes;
    }
}
