// Stand-in for Flutter's embedding: io.flutter.embedding.engine.plugins.FlutterPlugin.
package unnamed;

/** A plugin of the engine: e when added to it (onAttachedToEngine), b when removed (onDetachedFromEngine). */
public interface xz {
    void e(FlutterPluginBinding binding);

    void b(FlutterPluginBinding binding);
}
