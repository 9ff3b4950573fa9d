/*
 * Constant aliases of two androidx events, the same objects as Lifecycle.Event's, so identity
 * comparison works.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

/** androidx Lifecycle.Event values ProcessLifecycleOwner dispatches late. */
public final class LifecycleEvent {
    public static final Lifecycle.Event ON_PAUSE = Lifecycle.Event.ON_PAUSE;
    public static final Lifecycle.Event ON_STOP = Lifecycle.Event.ON_STOP;

    private LifecycleEvent() {
    }
}
