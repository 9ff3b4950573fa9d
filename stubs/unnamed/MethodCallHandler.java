// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodChannel.MethodCallHandler.
package unnamed;

/** Serves the method calls arriving on a {@link PlatformChannel}. */
public interface MethodCallHandler {
    void onMethodCall(MethodInvocation call, ChannelResult result);
}
