package unnamed;

import java.io.EOFException;

import okio.Buffer;

/** A growable byte buffer (okio's Buffer, which it wraps); size is the number of readable bytes. */
public final class SegmentBuffer implements ByteSource {
    public final Buffer buffer = new Buffer();
    public long size;

    public void putByte(int b) {
        buffer.writeByte(b);
        size = buffer.size();
    }

    public void append(ByteSequence bytes) {
        buffer.write(bytes.bytes);
        size = buffer.size();
    }

    /** Takes the first byteCount bytes; more than size throws IllegalArgumentException. */
    public ByteSequence readByteString(long byteCount) {
        try {
            ByteSequence result = new ByteSequence(buffer.readByteString(byteCount));
            size = buffer.size();
            return result;
        } catch (EOFException e) {
            throw new IllegalArgumentException("byteCount > size: " + byteCount + " > " + size, e);
        }
    }
}
