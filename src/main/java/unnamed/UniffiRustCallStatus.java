package unnamed;

/** The outcome of a call into the Rust library: 0 success, 1 an error of the call, 2 a panic. */
public final class UniffiRustCallStatus {
    public static final byte SUCCESS = 0;
    public static final byte ERROR = 1;
    public static final byte UNEXPECTED_ERROR = 2;

    public byte code = SUCCESS;
    /** The lowered error (code 1) or the panic message (code 2). */
    public RustBuffer.ByValue error_buf = new RustBuffer.ByValue();
}
