/*
 * Empty coroutine context singleton: lookups find nothing, folding returns the initial value,
 * removing a key returns this context, and adding a context returns that context as is.
 */
package unnamed;

import java.io.Serializable;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object obj, Function2 operation) {
        return obj;
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        // getClass is called only to throw NullPointerException on a null key; its result is
        // ignored.
        key.getClass();
        return null;
    }

    public final int hashCode() {
        // Every instance hashes to 0.
        return 0;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        key.getClass();
        return this;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        context.getClass();
        return context;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
