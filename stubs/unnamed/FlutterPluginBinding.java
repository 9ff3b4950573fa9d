// Stand-in for Flutter's embedding: io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding.
package unnamed;

import android.content.Context;

/** What a plugin gets from the engine: g the application context, e the messenger, f the platform-view registry. */
public final class FlutterPluginBinding {
    public final Context g;
    public final MessageChannelHandler e;
    public final PlatformViewRegistry f;

    public FlutterPluginBinding(Context applicationContext, MessageChannelHandler messenger, PlatformViewRegistry registry) {
        this.g = applicationContext;
        this.e = messenger;
        this.f = registry;
    }
}
