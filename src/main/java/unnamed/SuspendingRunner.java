package unnamed;

import kotlin.coroutines.Continuation;

/** Owner of the suspending runBlock that SuspendContinuation re-enters (the library is not identified). */
public interface SuspendingRunner {
    Object runBlock(Object block, Continuation continuation);
}
