package unnamed;

import java.io.Serializable;

/**
 * Context with no elements: lookups give null, removal returns itself, and combining returns the
 * other context unchanged.
 */
public final class EmptyContext implements yj, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object o(Object obj, m10 operation) {
        return obj;
    }

    @Override
    public final wj u(xj key) {
        key.getClass();
        return null;
    }

    public final int hashCode() {
        return 0;
    }

    @Override
    public final yj C(xj key) {
        key.getClass();
        return this;
    }

    @Override
    public final yj q(yj context) {
        // getClass serves as a null check on the argument.
        context.getClass();
        return context;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
