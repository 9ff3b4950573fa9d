/*
 * Runs one of two call-start actions chosen by variant: variant 0 publishes DIALING or RINGING on
 * call.remote based on the call direction, and any other value waits for the device list and the
 * current device, then moves an earpiece route to the speaker.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.awaitAll

class ApplyAudioRouteCoroutine(
    private val call: CallConnection,
    private val variant: Int
) {
    suspend fun invoke() {
        when (variant) {
            0 -> publishCallPhase()
            else -> maybeSwitchToSpeaker()
        }
    }

    private suspend fun publishCallPhase() {
        // Direction 2 maps to DIALING; every other direction value, including unexpected ones,
        // maps to RINGING.
        val phase = if (call.call.direction == 2) TelecomCallState.DIALING else TelecomCallState.RINGING
        call.remote.emit(phase)
    }

    private suspend fun maybeSwitchToSpeaker() {
        Log.i("ib", "maybeSwitchToSpeaker: before awaitAll")
        // Both readiness signals must complete before audioDevices and currentDevice are read
        // below.
        awaitAll(call.deviceListReady, call.currentDeviceReady)
        Log.i("ib", "maybeSwitchToSpeaker: after awaitAll")

        // Type 4 is the speaker route, type 1 the earpiece
        val speaker = call.audioDevices.firstOrNull { it.endpointType == 4 }
        val current = call.currentDevice
        if (current == null || current.endpointType != 1 || speaker == null) {
            return
        }
        Log.i(
            "ib",
            "maybeSwitchToSpeaker: detected a video call that started with the earpiece audio route. requesting switch to speaker."
        )
        call.selectAudioDevice(speaker)
    }
}
