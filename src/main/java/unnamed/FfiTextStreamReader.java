package unnamed;

import java.lang.ref.Cleaner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A text stream reader of LiveKit's Rust library (uniffi object TextStreamReader). Calls on it
 * hold a slot in the call counter [g]; the Rust object is freed by [e] when destroy has run and
 * the last call has finished.
 */
public class FfiTextStreamReader implements AutoCloseable {
    private final long handle;
    public final CleanupAction e;
    public final AtomicLong g = new AtomicLong(1L);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    public FfiTextStreamReader(long handle) {
        this.handle = handle;
        Cleaner.Cleanable cleanable = ((Cleaner) new CleanerHolder(1).handle).register(this, new Free(handle));
        this.e = cleanable::clean;
    }

    /** A new handle to the same Rust object, for one call. */
    public final long b() {
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        long clone = UniffiLib.a.uniffi_livekit_ffi_fn_clone_textstreamreader(handle, status);
        FfiCalls.checkCallStatus(FfiErrors.handler, status);
        return clone;
    }

    public final void destroy() {
        if (destroyed.compareAndSet(false, true) && g.decrementAndGet() == 0L) {
            e.clean();
        }
    }

    @Override
    public final void close() {
        destroy();
    }

    /** Frees the Rust object; holds no reference to the reader. */
    private static final class Free implements Runnable {
        private final long handle;

        Free(long handle) {
            this.handle = handle;
        }

        @Override
        public void run() {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.a.uniffi_livekit_ffi_fn_free_textstreamreader(handle, status);
            FfiCalls.checkCallStatus(FfiErrors.handler, status);
        }
    }
}
