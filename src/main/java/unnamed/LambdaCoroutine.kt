package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Base of hand-written suspend lambdas (RoomConnectCoroutine): the subclass keeps its resume
 * point in its own fields and passes itself as the continuation of every suspending call. When
 * such a call resumes it, invokeSuspend runs again with the value, or with the failure that
 * ResultChecks.throwOnFailure rethrows, and its final value or exception goes to the completion,
 * as for a compiled suspend lambda.
 */
abstract class LambdaCoroutine(val arity: Int, val completion: Continuation<Any?>?) : Continuation<Any?> {

    /** A fresh instance of the lambda for one run, with its argument. */
    abstract fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>

    /** Runs the body from the stored resume point. */
    abstract fun invokeSuspend(result: Any?): Any?

    override val context: CoroutineContext
        get() = completion!!.context

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val failure = result.exceptionOrNull()
            val value = invokeSuspend(if (failure != null) ResultChecks.failure(failure) else result.getOrNull())
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}
