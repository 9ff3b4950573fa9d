package unnamed;

/** kotlin.collections' map helpers as WanStatsTask calls them. */
public final class MapUtil {
    private MapUtil() {
    }

    /** The HashMap capacity that holds expectedSize entries without a rehash. */
    public static int mapCapacity(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }
}
