// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodChannel (with the JSON method
// codec).
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/** A named method channel on a messenger. */
public class PlatformChannel {
    public final MessageChannelHandler messenger;
    public final String name;
    /**
     * The codec is fixed to JSON here, whereas Flutter's MethodChannel takes any method codec and
     * defaults to the standard binary one.
     */
    private final JsonMethodCodec codec = JsonMethodCodec.INSTANCE;

    public PlatformChannel(MessageChannelHandler messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Serves this channel's calls with {@code handler}; null stops serving them. */
    public void setHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.onMessage(name, null);
            return;
        }
        messenger.onMessage(name, new MessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final ReplyCallback reply) {
                MethodInvocation call;
                try {
                    call = codec.decodeMethodCall(message);
                } catch (RuntimeException e) {
                    Log.e("MethodChannel#" + name, "Failed to decode method call", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                    return;
                }
                try {
                    handler.onMethodCall(call, new ChannelResult() {
                        @Override
                        public void success(Object result) {
                            reply.reply(codec.encodeSuccessEnvelope(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), Log.getStackTraceString(e)));
                }
            }
        });
    }
}
