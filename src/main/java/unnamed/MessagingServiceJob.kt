/*
 * Hands a push token to the call session, then registers it with QuaberexRuntime. invokeConnect
 * stores the token, runs a SessionTask, then calls invokeNotify, and each of the last two steps is
 * capped at 6000 ms.
 */
package unnamed

import dev.quaberex.native_calls.QuaberexMessagingService

import kotlinx.coroutines.withTimeout

class MessagingServiceJob(
    private val service: QuaberexMessagingService,
    private val token: String,
) {
    suspend fun invokeNotify(session: CallSession) {
        QuaberexRuntime.instance.registerPushToken(service, session.api, token)
    }

    suspend fun invokeConnect() {
        val session = CallSession.getInstance(service)
        session.api.setPushToken(token)
        try {
            // SessionTask is the timed block, and its cancellation at 6000 ms is caught below.
            withTimeout(6000L, SessionTask(session, null, 3))
        } catch (exception: Exception) {
            // A timeout or failure here does not stop the notification step.
        }
        try {
            withTimeout(6000L) { invokeNotify(session) }
        } catch (exception: Exception) {
            // Failures are ignored.
        }
    }
}
