/*
 * Shared predicate that answers true for objects of MatchedType; null gives false, because
 * instanceof rejects null.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class InstanceCheck implements Function1 {

    public static final InstanceCheck INSTANCE = new InstanceCheck();

    @Override
    public final Object invoke(Object obj) {
        return Boolean.valueOf(obj instanceof MatchedType);
    }
}
