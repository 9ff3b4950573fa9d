package unnamed;

import java.io.IOException;

/**
 * Wraps an IOException in an unchecked, runtime exception.
 */
public final class WrappedIOException extends RuntimeException {
    /** The IOException this exception was created with. */
    public final IOException cause;
    /** The most recent IOException; starts out as {@link #cause}. */
    public IOException latestException;

    public WrappedIOException(IOException cause) {
        // Also passed to super, so getCause() returns the same exception.
        super(cause);
        this.cause = cause;
        latestException = cause;
    }
}
