package unnamed

import android.os.OutcomeReceiver
import android.telecom.CallEndpoint
import android.telecom.CallEndpointException
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.VideoProfile
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The Telecom connection of one call (core-telecom's CallSessionLegacy): Telecom's requests
 * (answer, disconnect, hold, reject, unhold) run the ConnectionStateJob bodies on [scope], which
 * hand them to the call service's callbacks. [activeAction] and [inactiveAction] are the
 * call's set-active and set-inactive callbacks: they resume the call and put it on hold.
 */
class CallConnection(
    @JvmField val callId: String,
    val call: ConnectionRequest,
    val answerHandler: suspend (Int) -> Unit,
    val disconnectHandler: suspend (DisconnectCause) -> Unit,
    val activeAction: suspend () -> Unit,
    val inactiveAction: suspend () -> Unit,
    private val scope: CoroutineScope,
) : Connection() {
    val tag = "QuaberexConnection"

    /** Every state the call moves to, the latest replayed to a new collector. */
    val remote = MutableSharedFlow<TelecomCallState>(replay = 1, extraBufferCapacity = 8)

    /** Completed once the connection is disconnected: the registration of the call ends then. */
    val disconnected = CompletableDeferred<Unit>()
    val dialingOrRingingReached = CompletableDeferred<Unit>()

    /** Set when Telecom refused to create this connection. */
    @Volatile
    var refused = false

    /** The audio endpoints Telecom reports (API 34 and later). */
    val deviceListReady = CompletableDeferred<Unit>()
    val currentDeviceReady = CompletableDeferred<Unit>()
    var audioDevices: List<CallEndpoint> = emptyList()
    var currentDevice: CallEndpoint? = null

    init {
        connectionProperties = PROPERTY_SELF_MANAGED
        audioModeIsVoip = true
        setAddress(call.uri, android.telecom.TelecomManager.PRESENTATION_ALLOWED)
        videoState = if (call.callType == 2) VideoProfile.STATE_BIDIRECTIONAL else VideoProfile.STATE_AUDIO_ONLY
        connectionCapabilities = CAPABILITY_HOLD or CAPABILITY_SUPPORT_HOLD or CAPABILITY_MUTE
        if (call.direction == 2) setDialing() else setRinging()
        dialingOrRingingReached.complete(Unit)
        scope.launch { ConnectionStateJob(0, this@CallConnection).invoke() }
    }

    fun setState(state: TelecomCallState) {
        remote.tryEmit(state)
    }

    fun markDisconnected(cause: DisconnectCause) {
        if (state != STATE_DISCONNECTED) {
            setDisconnected(cause)
            destroy()
        }
        remote.tryEmit(TelecomCallState.DISCONNECTED)
    }

    fun logError(error: Exception) {
        Log.w(tag, "Call callback failed", error)
    }

    fun selectAudioDevice(endpoint: CallEndpoint) {
        requestCallEndpointChange(endpoint, Runnable::run, object : OutcomeReceiver<Void, CallEndpointException> {
            override fun onResult(result: Void?) {}

            override fun onError(error: CallEndpointException) {
                Log.w(tag, "Audio route change failed", error)
            }
        })
    }

    override fun onAnswer(videoState: Int) {
        val callType = if (VideoProfile.isVideo(videoState)) 2 else 1
        scope.launch {
            handleRemoteAnswer(this@CallConnection, callType) { answered ->
                if (answered && state != STATE_DISCONNECTED) setActive()
            }
        }
    }

    override fun onAnswer() {
        onAnswer(VideoProfile.STATE_AUDIO_ONLY)
    }

    override fun onDisconnect() {
        scope.launch { ConnectionStateJob(1, this@CallConnection).invoke() }
    }

    override fun onHold() {
        scope.launch { ConnectionStateJob(2, this@CallConnection).invoke() }
    }

    override fun onReject() {
        scope.launch { ConnectionStateJob(3, this@CallConnection).invoke() }
    }

    override fun onReject(replyMessage: String?) {
        scope.launch { ConnectionStateJob(4, this@CallConnection).invoke() }
    }

    override fun onReject(rejectReason: Int) {
        scope.launch { ConnectionStateJob(5, this@CallConnection).invoke() }
    }

    override fun onUnhold() {
        scope.launch { ConnectionStateJob(6, this@CallConnection).invoke() }
    }

    override fun onAvailableCallEndpointsChanged(availableEndpoints: List<CallEndpoint>) {
        audioDevices = availableEndpoints
        deviceListReady.complete(Unit)
    }

    override fun onCallEndpointChanged(callEndpoint: CallEndpoint) {
        currentDevice = callEndpoint
        currentDeviceReady.complete(Unit)
    }
}
