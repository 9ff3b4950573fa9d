/*
 * Receives traffic on named channels: messages, binary payloads with a reply callback, and
 * requests paired with a TaskQueue.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageChannelHandler {
    void onMessage(String channel, MessageHandler message);

    void onBinaryMessage(String channel, ByteBuffer message, ReplyCallback reply);

    void onRequest(String channel, MessageHandler message, TaskQueue reply);
}
