package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Runs suspending tasks one at a time, in the order they ask. */
class SerialExecutor {
    private val mutex = Mutex()

    suspend fun run(task: suspend () -> Any?): Any? = mutex.withLock { task() }
}
