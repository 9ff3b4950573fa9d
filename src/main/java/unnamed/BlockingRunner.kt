package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** Kotlin's runBlocking with its default context, for suspend blocks built as classes. */
object BlockingRunner {
    /** Runs block on the calling thread until it completes and returns its result. */
    @JvmStatic
    fun run(block: suspend (CoroutineScope) -> Any?): Any? = runBlocking { block(this) }
}
