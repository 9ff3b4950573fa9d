package unnamed;

import android.net.ConnectivityManager;

/**
 * Kind 13 provides the room's ConnectivityMonitor over the ConnectivityManager of its second
 * dependency; the other kinds are graph nodes.
 */
public final class PairFactory extends WiringNode {
    public PairFactory(int kind, ValueProvider first, ValueProvider second) {
        super(kind, first, second);
    }

    @Override
    public Object get() {
        if (kind == 13) {
            return new ConnectivityMonitor((ConnectivityManager) input(1), new ConnectivityManager.NetworkCallback());
        }
        return super.get();
    }
}
