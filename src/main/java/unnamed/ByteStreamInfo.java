/*
 * An immutable holder filled once in the constructor with no checks, so any field except the
 * primitive timestamp may be null.
 */
package unnamed;

/** What a byte stream's handler learns of it. */
public final class ByteStreamInfo {
    public final String streamId;
    public final String topic;
    public final String mimeType;
    /**
     * Boxed so that an unknown total size can be null; the record form wraps this value in
     * SizeValue instead.
     */
    public final Long totalSize;
    public final long timestamp;
    public final String name;
    public final String metadata;
    public final StreamAttributes attributes;

    public ByteStreamInfo(String streamId, String topic, String mimeType, Long totalSize, long timestamp,
                          String name, String metadata, StreamAttributes attributes) {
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
