// Stand-in for Flutter's embedding: io.flutter.embedding.engine.dart.DartMessenger (the engine's
// BinaryMessenger), with the Dart side's end of each channel for an example or a test to play.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes binary messages by channel name. Messages from the Dart side ({@link #dartSend}) go to the
 * handler the app set for the channel ({@link #onMessage}); messages the app sends
 * ({@link #onBinaryMessage}) go to the handler the Dart side set ({@link #setDartHandler}). Each
 * message is handled on the main looper, as on Flutter's platform thread; a channel with no
 * handler answers null.
 */
public final class DartMessenger implements MessageChannelHandler {
    private static final String TAG = "DartMessenger";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, MessageHandler> appHandlers = new HashMap<>();
    private final Map<String, MessageHandler> dartHandlers = new HashMap<>();

    @Override
    public void onMessage(String channel, MessageHandler message) {
        synchronized (appHandlers) {
            if (message == null) appHandlers.remove(channel);
            else appHandlers.put(channel, message);
        }
    }

    @Override
    public void onRequest(String channel, MessageHandler message, TaskQueue reply) {
        onMessage(channel, message);
    }

    @Override
    public void onBinaryMessage(String channel, ByteBuffer message, ReplyCallback reply) {
        MessageHandler handler;
        synchronized (dartHandlers) {
            handler = dartHandlers.get(channel);
        }
        deliver(channel, handler, message, reply);
    }

    /** The Dart side sends {@code message} on {@code channel}; {@code reply} receives the app's answer. */
    public void dartSend(String channel, ByteBuffer message, ReplyCallback reply) {
        MessageHandler handler;
        synchronized (appHandlers) {
            handler = appHandlers.get(channel);
        }
        deliver(channel, handler, message, reply);
    }

    /** The Dart side serves the messages the app sends on {@code channel}; null stops serving them. */
    public void setDartHandler(String channel, MessageHandler handler) {
        synchronized (dartHandlers) {
            if (handler == null) dartHandlers.remove(channel);
            else dartHandlers.put(channel, handler);
        }
    }

    /** Whether the app serves {@code channel}. */
    public boolean hasHandler(String channel) {
        synchronized (appHandlers) {
            return appHandlers.containsKey(channel);
        }
    }

    private void deliver(final String channel, final MessageHandler handler, final ByteBuffer message, final ReplyCallback reply) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    if (reply != null) reply.reply(null);
                    return;
                }
                if (message != null) message.rewind();
                try {
                    handler.onMessage(message, new OnceReply(channel, reply));
                } catch (RuntimeException e) {
                    Log.e(TAG, "Uncaught exception in the handler of " + channel, e);
                    if (reply != null) reply.reply(null);
                }
            }
        });
    }

    /** Hands an answer back once, on the main looper. */
    private final class OnceReply implements ReplyCallback {
        private final String channel;
        private final ReplyCallback target;
        private boolean done;

        OnceReply(String channel, ReplyCallback target) {
            this.channel = channel;
            this.target = target;
        }

        @Override
        public void reply(final ByteBuffer answer) {
            synchronized (this) {
                if (done) throw new IllegalStateException("Reply already submitted on " + channel);
                done = true;
            }
            if (target == null) return;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (answer != null) answer.rewind();
                    target.reply(answer);
                }
            });
        }
    }
}
