package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A function of one argument chosen by {@code kind} (a lambda group). Kind 22 is
 * {@link CallAction}'s lookup by code: the constant whose code equals the argument, or null.
 */
public final class IndexedFunction implements Function1<Object, Object> {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object raw) {
        for (CallAction action : CallAction.ENTRIES) {
            if (raw instanceof Number && action.code == ((Number) raw).intValue()) return action;
        }
        return null;
    }
}
