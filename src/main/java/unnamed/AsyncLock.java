package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/** A coroutine mutex (kotlinx Mutex) locked with an explicit continuation. */
public final class AsyncLock {
    public final Mutex mutex;

    public AsyncLock() {
        this.mutex = MutexKt.Mutex(false);
    }

    /**
     * Returns COROUTINE_SUSPENDED while waiting; the continuation resumes once the lock is held.
     * It is typed Object so that Kotlin callers pass it explicitly (a Continuation parameter would
     * make the method a suspend function to them).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object lock(Object continuation) {
        return mutex.lock(null, (Continuation) continuation);
    }

    public void unlock(Object owner) {
        mutex.unlock(owner);
    }
}
