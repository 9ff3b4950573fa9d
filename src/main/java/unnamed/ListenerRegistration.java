/*
 * Handle for a listener added to a ListenerRegistry: unregister removes that listener from the
 * registry's listeners, and onComplete does nothing.
 */
package unnamed;

public final class ListenerRegistration implements RegistrationHandle {

    public final RegistryListener listener;

    public final ListenerRegistry registry;

    public ListenerRegistration(ListenerRegistry registry, RegistryListener listener) {
        this.listener = listener;
        this.registry = registry;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void unregister() {
        this.registry.listeners.remove(this.listener);
    }
}
