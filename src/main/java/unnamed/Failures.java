package unnamed;

import java.io.IOException;

import kotlin.KotlinNothingValueException;
import kotlin.NoWhenBranchMatchedException;

/** Throw helpers that compiled code calls; none of them returns normally. */
public final class Failures {
    private Failures() {
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void noWhenBranch() {
        throw new NoWhenBranchMatchedException();
    }

    /** A failed write of migrated data. */
    public static void abort(String message) throws IOException {
        throw new IOException(message);
    }

    /** What Kotlin throws after a call that returns Nothing came back. */
    public static void unexpected() {
        throw new KotlinNothingValueException();
    }
}
