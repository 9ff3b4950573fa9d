package unnamed;

import java.lang.ref.Cleaner;

/** The one cleaner (and thread) shared by all Rust objects. */
public final class SharedCleaner {
    public static final Cleaner INSTANCE = Cleaner.create();

    private SharedCleaner() {
    }
}
