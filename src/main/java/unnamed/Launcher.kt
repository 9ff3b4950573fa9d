package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs background room work that belongs to no caller's scope (RoomConnectCoroutine's stats
 * samples): each block is launched on the default dispatcher; a failing block is logged and
 * doesn't stop the others.
 */
object Launcher {
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e -> Log.w("Launcher", "background task failed", e) }
    )

    @JvmStatic
    fun submit(block: suspend (CoroutineScope) -> Any?): Job = scope.launch { block(this) }
}
