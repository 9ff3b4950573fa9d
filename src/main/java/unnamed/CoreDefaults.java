package unnamed;

/** Providers of the room's shared objects: SHARED_CONTEXT its closeables, SHARED_SCOPE its scope holder. */
public final class CoreDefaults {
    public static final ValueProvider SHARED_CONTEXT = SharedContext::new;
    public static final ValueProvider SHARED_SCOPE = SharedScope::new;

    private CoreDefaults() {
    }
}
