// Stand-in for Flutter's embedding: io.flutter.plugin.common.PluginRegistry.NewIntentListener.
package unnamed;

import android.content.Intent;

/** Receives an intent delivered to the running activity; true when it handled it. */
public interface NewIntentListener {
    boolean onNewIntent(Intent intent);
}
