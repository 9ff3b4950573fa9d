// Stand-in for Flutter's embedding: io.flutter.plugin.platform.PlatformView.
package unnamed;

import android.view.View;

/** A native view embedded in the Dart side's UI. */
public interface PlatformView {
    View getView();

    void dispose();
}
