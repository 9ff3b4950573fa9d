// Stand-in for Flutter's embedding: io.flutter.plugin.common.JSONMethodCodec.
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A method call is the JSON object {"method": name, "args": arguments}; a success answer is the
 * array [result], an error answer [code, message, details]; no answer (null) means not implemented.
 */
public final class JsonMethodCodec {
    public static final JsonMethodCodec INSTANCE = new JsonMethodCodec();

    private final JsonMessageCodec json = JsonMessageCodec.INSTANCE;

    public ByteBuffer encodeMethodCall(MethodInvocation call) {
        Map<String, Object> map = new java.util.HashMap<>();
        map.put("method", call.method);
        map.put("args", call.arguments);
        return json.encodeMessage(map);
    }

    public MethodInvocation decodeMethodCall(ByteBuffer message) {
        Object decoded = json.decodeMessage(message);
        if (decoded instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) decoded;
            Object method = map.get("method");
            if (method instanceof String) return new MethodInvocation((String) method, map.get("args"));
        }
        throw new IllegalArgumentException("Invalid method call: " + decoded);
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return json.encodeMessage(Arrays.asList(result));
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return json.encodeMessage(Arrays.asList(code, message, details));
    }

    /**
     * The Dart side's reading of an answer: the result of a success envelope; an error envelope
     * throws {@link FlutterError}; null stays null (not implemented).
     */
    public Object decodeEnvelope(ByteBuffer envelope) {
        Object decoded = json.decodeMessage(envelope);
        if (decoded == null) return null;
        if (decoded instanceof List) {
            List<?> list = (List<?>) decoded;
            if (list.size() == 1) return list.get(0);
            if (list.size() == 3 && list.get(0) instanceof String) {
                throw new FlutterError((String) list.get(0), (String) list.get(1), list.get(2));
            }
        }
        throw new IllegalArgumentException("Invalid envelope: " + decoded);
    }

    /** An error answer as the Dart side receives it (PlatformException). */
    public static final class FlutterError extends RuntimeException {
        public final String code;
        public final Object details;

        public FlutterError(String code, String message, Object details) {
            super(code + ": " + message);
            this.code = code;
            this.details = details;
        }
    }
}
