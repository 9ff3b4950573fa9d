package unnamed;

/** Dagger's Preconditions. */
public final class sm0 {
    /** checkNotNullFromProvides' failure: throws NullPointerException with the message. */
    public static void d(String message) {
        throw new NullPointerException(message);
    }

    private sm0() {
    }
}
