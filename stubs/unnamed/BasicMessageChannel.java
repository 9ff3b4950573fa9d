// Stand-in for Flutter's embedding: io.flutter.plugin.common.BasicMessageChannel.
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/** A named channel of single messages, encoded by {@code codec}. */
public final class BasicMessageChannel {
    public final MessageChannelHandler messenger;
    public final String name;
    public final MessageCodec codec;

    public BasicMessageChannel(MessageChannelHandler messenger, String name, MessageCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends {@code message}; {@code callback} receives the decoded answer (null without one). */
    public void send(Object message, final Reply callback) {
        messenger.onBinaryMessage(name, codec.encodeMessage(message), callback == null ? null : new ReplyCallback() {
            @Override
            public void reply(ByteBuffer reply) {
                try {
                    callback.reply(codec.decodeMessage(reply));
                } catch (RuntimeException e) {
                    Log.e("BasicMessageChannel#" + name, "Failed to handle message reply", e);
                }
            }
        });
    }

    /** Serves the messages arriving on this channel with {@code handler}; null stops serving them. */
    public void setMessageHandler(final MessageHandler handler) {
        if (handler == null) {
            messenger.onMessage(name, null);
            return;
        }
        messenger.onMessage(name, new unnamed.MessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final ReplyCallback reply) {
                try {
                    handler.onMessage(codec.decodeMessage(message), new Reply() {
                        @Override
                        public void reply(Object answer) {
                            reply.reply(codec.encodeMessage(answer));
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e("BasicMessageChannel#" + name, "Failed to handle message", e);
                    reply.reply(null);
                }
            }
        });
    }

    /** Receives the answer to a sent message. */
    public interface Reply {
        void reply(Object reply);
    }

    /** Serves one incoming message. */
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }
}
