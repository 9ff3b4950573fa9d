package unnamed

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import androidx.core.telecom.internal.MuteStateReceiver
import dev.quaberex.native_calls.QuaberexCallService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * A block run in a coroutine scope. Kind 1: the session of a call registered with Telecom (it
 * lasts as long as the call): the call service's poll of the server and the system's microphone
 * mute state. Kind 3: the call push registration of a new token (MessagingServiceJob).
 */
class SessionTask private constructor(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : suspend (CoroutineScope) -> Unit {
    constructor(kind: Int, service: QuaberexCallService, callId: String) : this(kind, service as Any, callId as Any)

    constructor(session: CallController, completion: Continuation<*>?, kind: Int) : this(kind, session as Any, completion)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> {
                val service = first as QuaberexCallService
                val callId = second as String
                service.started = true
                // The poll ends by itself once the service no longer holds the call.
                service.scope.launch { CallServiceTask(service, callId, 4)(this) }
                val connection = CallConnections[callId]
                if (service.video && connection != null) {
                    // A video call that starts on the earpiece moves to the speaker.
                    scope.launch { ApplyAudioRouteCoroutine(connection, 1).invoke() }
                }
                // The microphone mute state the system reports is applied to the call.
                val receiver = MuteStateReceiver { muted ->
                    service.scope.launch { CallConfigCoroutine(service, muted, service.coordinator.onHold, callId) }
                    Unit
                }
                service.registerReceiver(
                    receiver,
                    IntentFilter(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED),
                    Context.RECEIVER_NOT_EXPORTED
                )
                try {
                    awaitCancellation()
                } finally {
                    service.unregisterReceiver(receiver)
                }
            }
            else -> (first as CallController).registerPush(false)
        }
    }
}
