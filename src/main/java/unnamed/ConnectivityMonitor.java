package unnamed;

import android.net.ConnectivityManager;

/**
 * The room's network watcher in the library copies (LiveKit's NetworkCallbackManager): it
 * registers the room's network callback when made and unregisters it, once, on stop.
 */
public final class ConnectivityMonitor {
    private final ConnectivityManager manager;
    private final ConnectivityManager.NetworkCallback callback;
    private boolean registered;

    public ConnectivityMonitor(ConnectivityManager manager, ConnectivityManager.NetworkCallback callback) {
        this.manager = manager;
        this.callback = callback;
        manager.registerDefaultNetworkCallback(callback);
        this.registered = true;
    }

    public synchronized void stop() {
        if (!registered) {
            return;
        }
        registered = false;
        manager.unregisterNetworkCallback(callback);
    }
}
