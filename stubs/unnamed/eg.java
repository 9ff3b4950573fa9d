// Stand-in for Flutter's embedding: the engine's ActivityPluginBinding
// (io.flutter.embedding.engine.FlutterEngineConnectionRegistry.FlutterEngineActivityPluginBinding).
package unnamed;

import java.util.HashSet;

/**
 * The activity a plugin is attached to (d) and the listeners it adds: e permission results,
 * f activity results, g new intents.
 */
public final class eg {
    public final HostActivity d;
    public final HashSet<RequestPermissionsResultListener> e = new HashSet<>();
    public final HashSet<ActivityResultListener> f = new HashSet<>();
    public final HashSet<NewIntentListener> g = new HashSet<>();

    public eg(HostActivity activity) {
        this.d = activity;
    }
}
