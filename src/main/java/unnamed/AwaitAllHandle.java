package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class AwaitAllHandle {

    /**
     * The name string must match the volatile field exactly, or newUpdater throws when the class
     * initialises.
     */
    public static final AtomicIntegerFieldUpdater notCompletedCountUpdater = AtomicIntegerFieldUpdater.newUpdater(AwaitAllHandle.class, "notCompletedCount$volatile");

    public final AsyncValue[] deferreds;

    private volatile int notCompletedCount$volatile;

    public AwaitAllHandle(AsyncValue[] asyncValues) {
        this.deferreds = asyncValues;
        this.notCompletedCount$volatile = asyncValues.length;
    }
}
