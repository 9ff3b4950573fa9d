package unnamed

import android.util.Log

class ApplyAudioRouteCoroutine(
    private val call: RoomSession,
    private val variant: Int
) {
    suspend fun invoke() {
        when (variant) {
            0 -> publishCallPhase()
            else -> maybeSwitchToSpeaker()
        }
    }

    private suspend fun publishCallPhase() {
        // Direction 2 maps to DIALING and any other value to RINGING.
        val phase = if (call.callInfo.direction == 2) CallPhase.DIALING else CallPhase.RINGING
        call.callPhase.emit(phase)
    }

    private suspend fun maybeSwitchToSpeaker() {
        Log.i("ib", "maybeSwitchToSpeaker: before awaitAll")
        // Both the device list and the current device must be known before routes are compared.
        Deferreds.awaitAll(call.deviceListReady, call.currentDeviceReady)
        Log.i("ib", "maybeSwitchToSpeaker: after awaitAll")

        // Type 4 is the speaker route, type 1 the earpiece
        val speaker = call.audioDevices.firstOrNull { it.type == 4 }
        val current = call.currentDevice
        // Switch only when the call is on the earpiece and a speaker device exists. Otherwise the
        // route stays unchanged.
        if (current == null || current.type != 1 || speaker == null) {
            return
        }
        Log.i(
            "ib",
            "maybeSwitchToSpeaker: detected a video call that started with the earpiece audio route. requesting switch to speaker."
        )
        call.selectAudioDevice(speaker)
    }
}
