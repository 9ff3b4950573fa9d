/*
 * Holds providers for a persistent store and related state; closing it closes only the
 * PersistentStore returned by connectionRef and leaves the other references untouched.
 */
package unnamed;

import java.io.Closeable;

public final class ResourceHolder implements Closeable {
    public ValueProvider stateRef;
    public ListenerSource listener;
    public ValueProvider pendingRef;
    public ContextProvider contextProvider;
    public ValueProvider connectionRef;
    public ValueProvider closedRef;

    @Override
    public final void close() {
        ((PersistentStore) this.connectionRef.get()).close();
    }
}
