package unnamed;

import kotlin.coroutines.Continuation;

/** Owner of the suspending execute that SuspendCallState re-enters (the library is not identified). */
public interface SuspendingService {
    Object execute(boolean flag, Continuation continuation);
}
