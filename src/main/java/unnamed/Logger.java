package unnamed;

import android.util.Log;

/**
 * Log calls left in library copies and plugin code. The message goes to Android's log and the
 * caller carries on: callers return their own failure value after it. throwUnsupported is the
 * one that throws: a write to an immutable collection.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    /** A rejected argument. */
    public static void illegalArgument(String message) {
        Log.w(TAG, message);
    }

    /** A call made in the wrong state. */
    public static void illegalState(String message) {
        Log.w(TAG, message);
    }

    /** A failed native call. */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }
}
