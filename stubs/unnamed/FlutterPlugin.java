// Stand-in for Flutter's embedding: io.flutter.embedding.engine.plugins.FlutterPlugin.
package unnamed;

/** A plugin of the engine: told when it is added to the engine and when it is removed. */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
