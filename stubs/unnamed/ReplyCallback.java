// Stand-in for Flutter's embedding: io.flutter.plugin.common.BinaryMessenger.BinaryReply.
package unnamed;

import java.nio.ByteBuffer;

/** Receives the answer to a binary message; null when the other side has no handler for the channel. */
public interface ReplyCallback {
    void reply(ByteBuffer reply);
}
