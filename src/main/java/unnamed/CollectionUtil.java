/*
 * Static Java entry points that forward to Kotlin's standard toList and distinct.
 */
package unnamed;

import java.util.List;

/** kotlin.collections' toList and distinct as WanStatsTask calls them. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static <T> List<T> toList(Iterable<? extends T> elements) {
        return kotlin.collections.CollectionsKt.toList(elements);
    }

    /**
     * distinct keeps the first occurrence of each element in order, so [a, b, a] becomes [a, b].
     */
    public static <T> List<T> distinct(Iterable<? extends T> elements) {
        return kotlin.collections.CollectionsKt.distinct(elements);
    }
}
