package dev.quaberex.native_calls

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.IBinder
import android.telecom.CallEndpoint
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.VideoProfile
import android.util.Log
import dev.quaberex.quaberex.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.AnswerCallSender
import unnamed.CallConnections
import unnamed.CallController
import unnamed.CallServiceTask
import unnamed.TelecomCallState
import unnamed.CallsManager
import unnamed.ConnectTask
import unnamed.IncomingAlert
import unnamed.QuaberexRuntime

/**
 * The foreground service that holds a call while it exists (CallController.startCallService,
 * extras "incoming" and "callId"): it registers the call with Android's call system, rings for
 * an incoming call, answers, declines (action "decline" with data quaberex:<callId>), holds and
 * resumes through Telecom, sets the speaker, ends the call when the server ends it, and stops when
 * no call is left.
 */
class QuaberexCallService : Service() {
    companion object {
        const val NOTIFICATION_ID = 7001

        /** "running" while a service instance exists, "stopped" otherwise. */
        @Volatile
        @JvmStatic
        var state: String = "stopped"
    }

    /** Telecom callbacks and call tasks run here; a failure of one is logged, not thrown at the app. */
    @JvmField
    val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate +
            CoroutineExceptionHandler { _, error -> Log.w("QuaberexCallService", "Call task failed", error) }
    )

    @JvmField
    val connections = CallConnections

    lateinit var coordinator: CallController
    lateinit var manager: CallsManager

    /** The call held by this service and how it was started. */
    private var callId: String? = null
    var incoming: Boolean = false
    var video: Boolean = false

    /** The call's Telecom session has started (its registration went through). */
    var started: Boolean = false

    /** The call's audio is routed for media (set by prepareMedia). */
    var audioRouted: Boolean = false

    private var answered: Boolean = false
    private var answeredVideo: Boolean = false
    private var answerSend: Deferred<Unit>? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        coordinator = CallController.getInstance(this)
        coordinator.callService = this
        manager = CallsManager(this, scope)
        state = "running"
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "decline") {
            val id = intent.data?.schemeSpecificPart
            val sending = id != null && decline(id)
            if (callId == null && !sending) stopSelf()
            return START_NOT_STICKY
        }
        val id = intent?.getStringExtra("callId")
        // A foreground start must reach startForeground even when it is dropped.
        startForeground(
            NOTIFICATION_ID,
            ongoingNotification(id ?: callId ?: ""),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
        )
        if (id == null || !coordinator.isCurrentCall(id) || coordinator.currentCall?.optString("state") == "ended") {
            if (callId == null) stopCall()
            return START_NOT_STICKY
        }
        if (hasCall(id)) return START_NOT_STICKY
        callId?.let { endCall(it) }
        track(id, intent.getBooleanExtra("incoming", false))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        if (coordinator.callService === this) {
            coordinator.callService = null
        }
        state = "stopped"
        super.onDestroy()
    }

    private fun track(id: String, incoming: Boolean) {
        callId = id
        this.incoming = incoming
        video = coordinator.isVideoCall(id)
        // An incoming call adopted after it was answered (connecting or active) is answered here too.
        answered = !incoming || coordinator.currentCall?.optString("state") != "ringing"
        answeredVideo = false
        answerSend = null
        started = false
        audioRouted = false
        if (incoming && coordinator.currentCall?.optString("state") == "ringing") {
            coordinator.incomingAlert?.dismiss()
            coordinator.incomingAlert = IncomingAlert(this, id, video, QuaberexRuntime.resolveCallerName(coordinator))
        }
        // Registration with Telecom; it lasts as long as the call.
        scope.launch { CallServiceTask(this@QuaberexCallService, id, 8)(this) }
    }

    private fun ongoingNotification(id: String): Notification {
        QuaberexRuntime.createRingtoneChannel(this)
        val screen = PendingIntent.getActivity(
            this,
            1,
            Intent(this, IncomingCallActivity::class.java).setData(Uri.parse("quaberex:$id"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, "quaberex_calls")
            .setSmallIcon(R.drawable.quaberex_pick_up)
            .setContentTitle(QuaberexRuntime.resolveCallerName(coordinator))
            .setContentText(QuaberexRuntime.instance.getString(this, R.string.quaberex_native_connecting))
            .setCategory(Notification.CATEGORY_CALL)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(screen)
            .build()
    }

    fun hasCall(callId: String): Boolean = this.callId == callId

    fun isTracked(callId: String): Boolean = hasCall(callId)

    /** The action the server gets when the system ends the call. */
    fun callLabel(callId: String): String {
        val ringing = coordinator.isCurrentCall(callId) && coordinator.currentCall?.optString("state") == "ringing"
        return if (!ringing) "end" else if (incoming) "decline" else "cancel"
    }

    /** An incoming call held here that is not answered yet and still connected. */
    fun isActionable(callId: String): Boolean {
        if (!hasCall(callId) || !incoming || answered) return false
        val connection = connections[callId]
        return connection == null || !connection.disconnected.isCompleted
    }

    /**
     * Answers from a visible screen: Telecom's call is answered, and its answer callback
     * (ConnectTask) sends the answer to the server.
     */
    fun answerVisible(callId: String, video: Boolean) {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Microphone permission missing")
        }
        if (!isActionable(callId)) throw IllegalStateException("Call is not ringing here")
        answered = true
        answeredVideo = video
        val connection = connections[callId]
        if (connection != null) {
            connection.onAnswer(if (video) VideoProfile.STATE_BIDIRECTIONAL else VideoProfile.STATE_AUDIO_ONLY)
        } else {
            scope.launch { ConnectTask(this@QuaberexCallService, callId)(if (video) 2 else 1) }
        }
    }

    /** The answer callback's bookkeeping: the call no longer rings. */
    fun onAnswered(callId: String, video: Boolean) {
        if (!hasCall(callId)) return
        answered = true
        answeredVideo = video
        coordinator.incomingAlert?.dismiss()
    }

    /**
     * Sends the answer of a call answered here to the server, once: a second caller (the answer
     * callback and the ANSWER command both ask) waits for the same request.
     */
    suspend fun answer(callId: String) {
        if (!hasCall(callId) || !answered) error("Call is not answered")
        val send = answerSend ?: scope.async {
            AnswerCallSender(this@QuaberexCallService, callId, answeredVideo && coordinator.isVideoCall(callId))()
        }.also { answerSend = it }
        try {
            send.await()
        } catch (e: Exception) {
            // A failed answer may be sent again.
            if (answerSend === send) answerSend = null
            throw e
        }
    }

    /** Declines a ringing incoming call; true while a decline without a held call is being sent. */
    private fun decline(callId: String): Boolean {
        if (isActionable(callId)) {
            val connection = connections[callId]
            if (connection != null) {
                // Telecom's reject: the disconnect callback sends the decline.
                connection.onReject()
            } else {
                scope.launch { CallServiceTask(this@QuaberexCallService, callId, 6)(this) }
            }
        } else if (callId != this.callId && coordinator.isCurrentCall(callId) &&
            coordinator.currentCall?.optString("state") == "ringing"
        ) {
            scope.launch {
                try {
                    coordinator.sendAction("decline", callId = callId)
                } finally {
                    if (this@QuaberexCallService.callId == null) stopSelf()
                }
            }
            return true
        }
        return false
    }

    /** The call is held here, answered (or outgoing) and its Telecom connection is alive. */
    fun isActiveCall(callId: String): Boolean {
        return hasCall(callId) && answered && connections.isAlive(callId)
    }

    fun isReadyForMedia(callId: String): Boolean = started && isActiveCall(callId)

    /** Before media joins: Telecom's call goes active and the audio is set for a call. */
    fun prepareMedia(callId: String) {
        if (!isReadyForMedia(callId)) return
        val connection = connections[callId] ?: return
        if (connection.state != Connection.STATE_ACTIVE && connection.state != Connection.STATE_HOLDING) {
            connection.setActive()
            connection.setState(TelecomCallState.ACTIVE)
        }
        getSystemService(AudioManager::class.java)?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioRouted = true
    }

    fun setSpeakerphone(on: Boolean) {
        val connection = callId?.let { connections[it] }
        val type = if (on) CallEndpoint.TYPE_SPEAKER else CallEndpoint.TYPE_EARPIECE
        val endpoint = connection?.audioDevices?.firstOrNull { it.endpointType == type }
        if (connection != null && endpoint != null) {
            connection.selectAudioDevice(endpoint)
        } else {
            getSystemService(AudioManager::class.java)?.isSpeakerphoneOn = on
        }
    }

    /** The server ended the call (or it failed): its Telecom connection is disconnected. */
    fun endCall(callId: String) {
        if (!hasCall(callId)) return
        coordinator.incomingAlert?.dismiss()
        val connection = connections[callId]
        if (connection != null) {
            connection.markDisconnected(DisconnectCause(DisconnectCause.REMOTE))
            connection.disconnected.complete(Unit)
        } else {
            releaseCall(callId)
        }
    }

    /** The call's registration with Telecom ended: the call is released once queued work ran. */
    fun disconnect(callId: String) {
        if (!hasCall(callId)) return
        scope.launch { CallServiceTask(this@QuaberexCallService, callId, 1)(this) }
    }

    fun releaseCall(callId: String) {
        if (!hasCall(callId)) return
        coordinator.incomingAlert?.dismiss()
        coordinator.incomingAlert = null
        stopCall()
    }

    private fun stopCall() {
        callId = null
        answered = false
        answerSend = null
        started = false
        if (audioRouted) {
            getSystemService(AudioManager::class.java)?.mode = AudioManager.MODE_NORMAL
        }
        audioRouted = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }
}
