// Stand-in for Flutter's embedding: io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding.
package unnamed;

import android.content.Context;

/** What a plugin gets from the engine: the application context, the messenger and the platform-view registry. */
public final class FlutterPluginBinding {
    public final Context applicationContext;
    public final MessageChannelHandler binaryMessenger;
    public final PlatformViewRegistry platformViewRegistry;

    public FlutterPluginBinding(Context applicationContext, MessageChannelHandler messenger, PlatformViewRegistry registry) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = messenger;
        this.platformViewRegistry = registry;
    }
}
