package unnamed;

import kotlin.coroutines.Continuation;

/** The state ResultContinuation keeps across a suspension of execute. */
public interface StateHolder {
    /**
     * The suspending function that ResultContinuation re-enters with null arguments. Its body is
     * not here (the library is not identified), so it cannot run.
     */
    static Object execute(StateHolder state, Object value, Continuation continuation) {
        throw new UnsupportedOperationException("StateHolder.execute is not available");
    }
}
