/*
 * Wraps a LifecycleRegistry so that lifecycle events are forwarded to it.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

/** The process lifecycle's registry (androidx LifecycleRegistry). */
public final class LifecycleEventDispatcher {
    public final LifecycleRegistry registry;

    public LifecycleEventDispatcher(LifecycleRegistry registry) {
        this.registry = registry;
    }

    /**
     * The registry moves to the state that follows the event and notifies its observers.
     */
    public void handleEvent(Lifecycle.Event event) {
        registry.handleLifecycleEvent(event);
    }
}
