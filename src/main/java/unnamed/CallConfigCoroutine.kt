/*
 * Sets the coordinator's microphone and speaker mute flags, then publishes microphone state for
 * externalUuid and syncs state, in that order.
 */
package unnamed

import dev.quaberex.native_calls.QuaberexCallService

suspend fun CallConfigCoroutine(
    service: QuaberexCallService,
    micMuted: Boolean,
    speakerMuted: Boolean,
    externalUuid: String,
) {
    val coordinator = service.coordinator
    coordinator.micMuted = micMuted
    coordinator.speakerMuted = speakerMuted
    coordinator.publishMicrophone(externalUuid)
    service.coordinator.syncState()
}
