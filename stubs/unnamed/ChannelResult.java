// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodChannel.Result.
package unnamed;

/** The answer to one method call; exactly one of the three is called, once. */
public interface ChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
