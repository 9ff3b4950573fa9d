package unnamed

import kotlinx.coroutines.CoroutineScope

/** Work that collectEvents runs beside its event feed, cancelled with the scope when the feed ends. */
fun interface BackgroundTask {
    suspend fun run(scope: CoroutineScope)
}
