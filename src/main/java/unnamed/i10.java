package unnamed;

import kotlin.jvm.functions.Function1;

/** A Kotlin (T) -> R whose call the compiled code names j. */
public interface i10 extends Function1 {
    Object j(Object value);

    @Override
    default Object invoke(Object value) {
        return j(value);
    }
}
