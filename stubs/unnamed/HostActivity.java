// Stand-in for Flutter's embedding: io.flutter.embedding.android.FlutterActivity with the engine
// it creates (io.flutter.embedding.engine.FlutterEngine). There is no Dart VM here: the engine's
// messenger is a DartMessenger whose Dart side an example or a test plays.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * On create, starts the engine: the messenger, the engine's deferred-component channel, the plugin
 * binding and the app's plugin VideoPlugin (as GeneratedPluginRegistrant would add it), then attaches
 * this activity to the plugins. Permission results, activity results and new intents go to the
 * listeners the plugins added to the activity binding; on destroy the plugins are detached from the
 * activity, then from the engine.
 */
public class HostActivity extends Activity {
    public DartMessenger messenger;
    public FlutterPluginBinding pluginBinding;
    public ActivityPluginBinding activityBinding;
    public final ArrayList<FlutterPlugin> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new DartMessenger();
        new QuaberexRuntime(messenger);
        pluginBinding = new FlutterPluginBinding(getApplicationContext(), messenger, new PlatformViewRegistry());
        addPlugin(new VideoPlugin());
        activityBinding = new ActivityPluginBinding(this);
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    /** Adds {@code plugin} to the engine (FlutterEngine.getPlugins().add). */
    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(pluginBinding);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (activityBinding == null) return;
        for (RequestPermissionsResultListener listener : new ArrayList<>(activityBinding.requestPermissionsResultListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityBinding == null) return;
        for (ActivityResultListener listener : new ArrayList<>(activityBinding.activityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (activityBinding == null) return;
        for (NewIntentListener listener : new ArrayList<>(activityBinding.newIntentListeners)) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(pluginBinding);
        plugins.clear();
        super.onDestroy();
    }
}
