package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Kotlin's launch in the default-argument form that compiled callers use. */
object CoroutineUtilsKt {
    /**
     * Starts block in scope. Bit 1 of defaults (or a null context) stands for the default, empty
     * context; the start is always the default one.
     */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend (CoroutineScope) -> Any?, defaults: Int): Job {
        val used = if (defaults and 1 != 0 || context == null) EmptyCoroutineContext else context
        return scope.launch(used) { block(this) }
    }
}
