package unnamed

import dev.quaberex.native_calls.QuaberexCallService

/**
 * Telecom's onSetActive (kind 2) and onSetInactive (kind 3) callbacks of a call: the call is
 * resumed or put on hold.
 */
class ActionTask(
    @JvmField val service: QuaberexCallService,
    @JvmField val callId: String,
    @JvmField val kind: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        service.coordinator.setOnHold(callId, kind == 3)
    }
}
