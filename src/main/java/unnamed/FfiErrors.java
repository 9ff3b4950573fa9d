package unnamed;

/** Error handlers of the Rust calls. */
public final class FfiErrors {
    /** For calls that declare no error: any error status is unexpected. */
    public static final FfiErrorHandler handler = errorBuf -> new IllegalStateException("Unexpected CALL_ERROR");

    private FfiErrors() {
    }
}
