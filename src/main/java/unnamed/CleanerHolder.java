/*
 * Chooses the cleaner handle by kind: kind 1 reuses SharedCleaner.INSTANCE, and any other kind
 * creates a new java.lang.ref.Cleaner, which has its own cleaner thread.
 */
package unnamed;

import java.lang.ref.Cleaner;

public final class CleanerHolder {
    public final int kind;
    public final Object handle;

    public CleanerHolder(int type) {
        this.kind  =  type;

        switch (kind) {
            case 1:
                handle = SharedCleaner.INSTANCE;
                break;

            default:
                handle = Cleaner.create();
                break;
        }
    }
}
