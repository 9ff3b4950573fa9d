/*
 * Runs one in-call button command from the incoming-call screen as a suspending block, passing the
 * call id, action and detail to incomingCallAction.
 */
package unnamed

import dev.quaberex.native_calls.IncomingCallActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Kind 7: an in-call button's command from IncomingCallActivity (SuspendBlock.kt's incomingCallAction). */
class SuspendBlock(
    private val activity: IncomingCallActivity,
    private val callId: String,
    private val action: CallAction,
    private val detail: String?,
    completion: Continuation<*>?,
    kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null detail is passed as an empty string.
        incomingCallAction(activity, callId, action, detail ?: "")
    }
}
