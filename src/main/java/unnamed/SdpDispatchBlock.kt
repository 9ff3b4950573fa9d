package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation

/**
 * Stores [result] on a QuaberexBridge SDP observer (kind 1) under its lock, kind 0 as the create
 * outcome (`target`), 1 as the set outcome (`cache`), and takes that outcome's waiters: answers
 * them as a list, or null when none waits.
 */
class SdpDispatchBlock(
    private val observer: QuaberexBridge,
    private val result: SdpResult,
    private val completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return (observer.source as Mutex).withLock {
            val waiters: MutableList<*>
            if (kind == 0) {
                observer.target = result
                waiters = observer.store as MutableList<*>
            } else {
                observer.cache = result
                waiters = observer.owner as MutableList<*>
            }
            if (waiters.isEmpty()) {
                null
            } else {
                val taken = ArrayList<Any?>(waiters)
                waiters.clear()
                taken
            }
        }
    }
}
