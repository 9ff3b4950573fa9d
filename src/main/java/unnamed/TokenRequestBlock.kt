package unnamed

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.Continuation
import java.util.concurrent.CancellationException

/**
 * Fetches Firebase messaging's push token (QuaberexBridge's TokenRequestBlock(2, null, 1) and
 * AppRuntime's PushTokenBlock(2, null, 0): the same fetch). Answers null when Firebase gives no
 * token (no default app, or the push service can't be reached).
 */
class TokenRequestBlock(
    private val arity: Int,
    private val completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
