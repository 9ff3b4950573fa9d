// Stand-in for Flutter's embedding: io.flutter.plugin.common.MessageCodec.
package unnamed;

import java.nio.ByteBuffer;

/** Turns a message into bytes and back. */
public interface MessageCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
