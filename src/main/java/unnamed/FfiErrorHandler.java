package unnamed;

/** Turns the lowered error of a failed Rust call (status code 1) into an exception. */
public interface FfiErrorHandler {
    Exception lift(RustBuffer.ByValue errorBuf);
}
