package unnamed

import java.util.concurrent.ConcurrentHashMap

/** Video sources by track id; while enabled, an applied answer updates each pending source. */
class VideoSourceRegistry {
    @Volatile
    var enabled: Boolean = false

    private val sources = ConcurrentHashMap<String, Any>()

    fun entries(): Set<Map.Entry<String, Any>> = sources.entries
}
