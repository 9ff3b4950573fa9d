/*
 * Holds a group of deferred values and a count of those not yet completed, which starts at the
 * array's length. notCompletedCountUpdater changes the count atomically and finds the field by its
 * name string.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlinx.coroutines.Deferred;

public final class AwaitAllHandle {

    public static final AtomicIntegerFieldUpdater notCompletedCountUpdater = AtomicIntegerFieldUpdater.newUpdater(AwaitAllHandle.class, "notCompletedCount$volatile");

    public final Deferred[] deferreds;

    private volatile int notCompletedCount$volatile;

    public AwaitAllHandle(Deferred[] asyncValues) {
        this.deferreds = asyncValues;
        this.notCompletedCount$volatile = asyncValues.length;
    }
}
