package unnamed

import kotlin.coroutines.resume

/** A coroutine waiting for an SDP observer's outcome. */
typealias ResultWaiter = kotlin.coroutines.Continuation<Any?>

/** Resumes the waiter with the outcome. */
fun ResultWaiter.deliver(result: Any?) = resume(result)
