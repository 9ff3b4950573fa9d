package unnamed;

import java.lang.ref.Cleaner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ObjLongConsumer;

/**
 * A stream reader of LiveKit's Rust library (a uniffi object). Calls on it hold a slot in the call
 * counter [callCounter]; the Rust object is freed by [cleanup] when destroy has run and the last
 * call has finished.
 * The kinds of reader differ only in the uniffi functions that clone and free the handle.
 */
public abstract class FfiStreamReader implements AutoCloseable {
    private final long handle;
    public final CleanupAction cleanup;
    public final AtomicLong callCounter = new AtomicLong(1L);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /** free: the uniffi function that frees a handle; it must hold no reference to the reader. */
    protected FfiStreamReader(long handle, ObjLongConsumer<UniffiRustCallStatus> free) {
        this.handle = handle;
        Cleaner.Cleanable cleanable = ((Cleaner) new CleanerHolder(1).handle).register(this, new Free(handle, free));
        this.cleanup = cleanable::clean;
    }

    /** The uniffi function that clones a handle. */
    protected abstract long cloneHandle(long handle, UniffiRustCallStatus status);

    /** A new handle to the same Rust object, for one call. */
    public final long uniffiCloneHandle() {
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        long clone = cloneHandle(handle, status);
        FfiCalls.checkCallStatus(FfiErrors.handler, status);
        return clone;
    }

    public final void destroy() {
        if (destroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanup.clean();
        }
    }

    @Override
    public final void close() {
        destroy();
    }

    /** Frees the Rust object; holds no reference to the reader. */
    private static final class Free implements Runnable {
        private final long handle;
        private final ObjLongConsumer<UniffiRustCallStatus> free;

        Free(long handle, ObjLongConsumer<UniffiRustCallStatus> free) {
            this.handle = handle;
            this.free = free;
        }

        @Override
        public void run() {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            free.accept(status, handle);
            FfiCalls.checkCallStatus(FfiErrors.handler, status);
        }
    }
}
