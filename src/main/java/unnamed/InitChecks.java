package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** The failure of reading a lateinit property before it is set. */
public final class InitChecks {
    private InitChecks() {
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
