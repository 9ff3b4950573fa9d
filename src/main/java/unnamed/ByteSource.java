package unnamed;

/** A source of bytes (okio's BufferedSource); SegmentBuffer is one. */
public interface ByteSource {
}
