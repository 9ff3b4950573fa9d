package unnamed;

import okio.ByteString;

/** An immutable byte string (okio's ByteString, which it wraps). */
public final class ByteSequence {
    public final ByteString bytes;

    public ByteSequence(ByteString bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.size();
    }

    public byte byteAt(int index) {
        return bytes.getByte(index);
    }

    public ByteSequence toLowercase() {
        return new ByteSequence(bytes.toAsciiLowercase());
    }

    /** True when the first byteCount bytes equal those of prefix. */
    public boolean startsWith(int byteCount, ByteSequence prefix) {
        return bytes.rangeEquals(0, prefix.bytes, 0, byteCount);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteSequence && bytes.equals(((ByteSequence) other).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }

    @Override
    public String toString() {
        return bytes.toString();
    }
}
