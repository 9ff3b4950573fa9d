// Stand-in for Flutter's embedding: io.flutter.embedding.engine.plugins.activity.ActivityAware.
package unnamed;

/** A plugin that follows the engine's activity: attached, detached and reattached around a configuration change, detached. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
