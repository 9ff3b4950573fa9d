package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Queues [waiter] on a QuaberexBridge SDP observer (kind 1) under its lock: kind 10 for the create
 * outcome (waiters in `store`), 11 for the set outcome (waiters in `owner`). An outcome stored
 * since the caller looked is handed over at once instead.
 */
class QueuedBlock(
    private val observer: QuaberexBridge,
    private val waiter: Continuation<Any?>,
    private val completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val outcome = (observer.source as Mutex).withLock {
            val outcome = if (kind == 10) observer.target else observer.cache
            if (outcome == null) {
                @Suppress("UNCHECKED_CAST")
                ((if (kind == 10) observer.store else observer.owner) as MutableList<Any?>).add(waiter)
            }
            outcome
        }
        if (outcome != null) {
            waiter.resume(outcome)
        }
        return Unit
    }
}
