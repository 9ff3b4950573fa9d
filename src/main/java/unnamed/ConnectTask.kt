package unnamed

import dev.quaberex.native_calls.QuaberexCallService

/**
 * Telecom's answer callback of a call (core-telecom's onAnswer): the call was answered, by the app
 * or by the system, with call type 1 (audio) or 2 (video); the answer goes to the server.
 */
class ConnectTask(
    @JvmField val service: QuaberexCallService,
    @JvmField val callId: String
) : suspend (Int) -> Unit {
    override suspend fun invoke(callType: Int) {
        if (!service.hasCall(callId)) return
        val video = callType == 2
        service.onAnswered(callId, video)
        service.answer(callId)
    }
}
