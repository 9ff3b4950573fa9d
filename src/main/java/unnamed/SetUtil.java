package unnamed;

import java.util.Set;

/** kotlin.collections' setOf as WanStatsTask calls it. */
public final class SetUtil {
    private SetUtil() {
    }

    public static <T> Set<T> setOf(T[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
