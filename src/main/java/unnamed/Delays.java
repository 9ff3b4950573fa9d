package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DelayKt;

/** kotlinx.coroutines.delay called with an explicit continuation. */
public final class Delays {
    private Delays() {
    }

    /**
     * Returns COROUTINE_SUSPENDED, and resumes the continuation after timeMillis. The continuation
     * is typed Object so that Kotlin callers pass it explicitly.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object delay(long timeMillis, Object continuation) {
        return DelayKt.delay(timeMillis, (Continuation) continuation);
    }
}
