package unnamed;

/** The pool MainThreadDispatcher is built with (the library is not identified; nothing calls a member). */
public final class ByteBufferPool {
    public ByteBufferPool(int size) {
    }
}
