package unnamed;

import java.nio.ByteBuffer;

/** A byte buffer owned by the Rust library; [data] views its first [len] bytes. */
public class RustBuffer {
    public long capacity;
    public long len;
    public ByteBuffer data;

    /** The buffer passed by value, as the library's functions take and return it. */
    public static class ByValue extends RustBuffer {
    }
}
