// Stand-in for Flutter's embedding: io.flutter.plugin.platform.PlatformViewRegistryImpl.
package unnamed;

import java.util.HashMap;

/** The platform-view factories by view type (field e). */
public final class PlatformViewRegistry {
    public final HashMap<String, PlatformViewFactory> e = new HashMap<>();
}
