package unnamed

import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** An event being delivered by RoomEventBus; join waits until every collector has it. */
class PostedEvent(private val job: Job) {
    /** Explicit-continuation form of Job.join (RoomConnectCoroutine variant 4). */
    @Suppress("UNCHECKED_CAST")
    fun join(continuation: Any?): Any? =
        (suspend { job.join() }).startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
}
