package unnamed;

/** Dagger's Preconditions. */
public final class DaggerPreconditions {
    /** checkNotNullFromProvides' failure: throws NullPointerException with the message. */
    public static void throwNullPointerException(String message) {
        throw new NullPointerException(message);
    }

    private DaggerPreconditions() {
    }
}
