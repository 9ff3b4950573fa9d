// Stand-in for Flutter's embedding: the engine's ActivityPluginBinding
// (io.flutter.embedding.engine.FlutterEngineConnectionRegistry.FlutterEngineActivityPluginBinding).
package unnamed;

import java.util.HashSet;

/** The activity a plugin is attached to and the listeners it adds: permission results, activity results, new intents. */
public final class ActivityPluginBinding {
    public final HostActivity activity;
    public final HashSet<RequestPermissionsResultListener> requestPermissionsResultListeners = new HashSet<>();
    public final HashSet<ActivityResultListener> activityResultListeners = new HashSet<>();
    public final HashSet<NewIntentListener> newIntentListeners = new HashSet<>();

    public ActivityPluginBinding(HostActivity activity) {
        this.activity = activity;
    }
}
