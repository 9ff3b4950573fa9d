/*
 * Response body backed by an in-memory SegmentBuffer with a length the caller supplies; it reports
 * no media type, and source returns that same buffer on every call.
 */
package unnamed;

public final class SourceResponseBody extends ResponseBodyBase {

    public final long length;

    public final SegmentBuffer buffer;

    public SourceResponseBody(long j, SegmentBuffer buffer) {
        this.length = j;
        this.buffer = buffer;
    }

    @Override
    public final long contentLength() {
        return this.length;
    }

    @Override
    public final ContentMediaType contentType() {
        return null;
    }

    @Override
    public final ByteSource source() {
        return this.buffer;
    }
}
