// Stand-in for Flutter's embedding: io.flutter.plugin.platform.PlatformViewFactory.
package unnamed;

import android.content.Context;

/** Creates the native view the Dart side embeds under one view type. */
public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
