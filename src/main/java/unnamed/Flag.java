package unnamed;

import kotlin.jvm.internal.Lambda;

public final class Flag extends Lambda {
    /**
     * All four flags pass 19, so they differ only as separate instances.
     */
    public static final Flag TYPE_FIRST = new Flag(19);

    public static final Flag TYPE_SECOND = new Flag(19);
    public static final Flag TYPE_THIRD = new Flag(19);

    public static final Flag TYPE_FOURTH = new Flag(19);

    public Flag(int i) {
        super(i);
    }
}
