/*
 * Byte sink built on an exposed SegmentBuffer that is also a WritableByteChannel. Each write
 * method returns a BufferedSink, so writes can be chained.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends DataSink, WritableByteChannel {

    SegmentBuffer buffer();

    @Override
    void flush();

    BufferedSink write(byte[] bArr);

    BufferedSink writeInt(int i);

    BufferedSink writeShort(int i);

    BufferedSink writeUtf8(String utf8String);

    BufferedSink writeByteString(ByteSequence source);

    BufferedSink writeByte(int b);

    BufferedSink emitCompleteSegments();
}
