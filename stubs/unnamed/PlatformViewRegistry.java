// Stand-in for Flutter's embedding: io.flutter.plugin.platform.PlatformViewRegistryImpl.
package unnamed;

import java.util.HashMap;

/** The platform-view factories by view type. */
public final class PlatformViewRegistry {
    public final HashMap<String, PlatformViewFactory> viewFactories = new HashMap<>();
}
