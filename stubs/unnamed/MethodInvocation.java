// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodCall.
package unnamed;

import java.util.Map;

/** A method name with its arguments, as the Dart side sent them. */
public final class MethodInvocation {
    public final String method;
    public final Object arguments;

    public MethodInvocation(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under {@code key} when the arguments are a map; otherwise null. */
    public Object argument(String key) {
        if (arguments == null) return null;
        if (arguments instanceof Map) return ((Map<?, ?>) arguments).get(key);
        throw new ClassCastException();
    }
}
