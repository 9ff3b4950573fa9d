// Stand-in for Flutter's embedding: io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler.
package unnamed;

import java.nio.ByteBuffer;

/** Handles one binary message sent on a channel; answers through {@code reply} (null = no answer). */
public interface MessageHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
