/*
 * Creates a single shared instance when the class loads, holding a ByteBufferPool of size 16 and
 * given the main looper.
 */
package unnamed;

import android.os.Looper;

public final class MainThreadDispatcher {
    public static final MainThreadDispatcher INSTANCE;
    public final ByteBufferPool pool;

    static {
        Looper mainLooper = Looper.getMainLooper();
        INSTANCE = new MainThreadDispatcher(new ByteBufferPool(16), mainLooper);
    }

    public MainThreadDispatcher(ByteBufferPool backend, Looper captureThread) {
        this.pool = backend;
    }
}
