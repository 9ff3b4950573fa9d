package unnamed;

import kotlin.coroutines.Continuation;

/** Owner of the suspending run that FlowContinuation re-enters (the library is not identified). */
public interface SuspendTask {
    Object run(Object key, Object value, Continuation continuation);
}
