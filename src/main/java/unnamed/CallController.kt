/*
 * Runs one call at a time by tying together the server's call record, the system call service and
 * a LiveKit media room. Server responses go through applyCall, which accepts or rejects them by
 * id, state and revision, then stores currentCall, tears down media when the call changes or ends,
 * and moves camera ownership. Each path ends in publishState, which hands buildState's snapshot to
 * the listener. UI commands enter handleCommand, which checks them against currentCall and posts
 * actions through sendAction, retrying once on a revision conflict. joinMedia opens a room under a
 * generation-numbered MediaSession held in readinessGate, and disconnect bumps that generation so
 * late room callbacks see themselves as stale.
 */
package unnamed

import android.content.Context
import android.content.Intent
import dev.quaberex.quaberex.R
import dev.quaberex.native_calls.QuaberexCallService
import io.livekit.android.AudioOptions
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.audio.NoAudioHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.room.Room
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import android.util.Log
import livekit.org.webrtc.PeerConnection
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Holds every per-call flag as a plain property; the mutex serialises only microphone publication,
 * and launched work runs in scope.
 */
class CallController(@JvmField val context: Context) {
    companion object {
        @Volatile
        var instance: CallController? = null

        /**
         * One controller per process, kept on the application context.
         */
        @JvmStatic
        fun getInstance(context: Context): CallController {
            // The second null check inside synchronized stops two threads that both saw null from
            // each building a controller, because instance is volatile. The application context is
            // preferred so the singleton outlives any Activity, with the given context as fallback
            // when it is null. The ringtone channel is created only on the branch that builds a
            // new controller.
            return instance ?: synchronized(this) {
                instance ?: CallController(context.applicationContext ?: context).also {
                    instance = it
                    // The calls channel exists with its ringtone before anything else creates it.
                    QuaberexRuntime.createRingtoneChannel(it.context)
                }
            }
        }

        /**
         * A room callback belongs to the live attempt only while the room, the gate's session and
         * the media eligibility all still match. disconnect sets readinessGate.current to null, so
         * any session captured earlier fails this check afterwards.
         */
        @JvmStatic
        fun isActiveReadiness(controller: CallController, room: Room, session: MediaSession, callId: String): Boolean {
            return controller.room == room &&
                controller.readinessGate.current == session &&
                controller.isMediaCall(callId)
        }

        /**
         * Same test without the room comparison, for the stretch of joinMedia before a room has
         * been assigned.
         */
        @JvmStatic
        fun isActiveSession(controller: CallController, session: MediaSession, callId: String): Boolean {
            return controller.readinessGate.current == session && controller.isMediaCall(callId)
        }

        /**
         * Alias of isActiveSession.
         */
        @JvmStatic
        fun isCurrentTrack(controller: CallController, session: MediaSession, callId: String) =
            isActiveSession(controller, session, callId)

        /**
         * Alias of isActiveSession.
         */
        @JvmStatic
        fun isWatching(controller: CallController, session: MediaSession, callId: String) =
            isActiveSession(controller, session, callId)

        /**
         * Posts an action tagged with the revision the caller last saw. The server answers with
         * the updated call object, and the cast throws if the reply is anything else.
         */
        @JvmStatic
        suspend fun postAction(
            revision: Int,
            controller: CallController,
            callId: String,
            operationId: String,
            action: String,
            videoRequestId: String?
        ): JSONObject {
            // videoRequestId is added only when given, so plain call actions carry just
            // operationId, action and revision.
            val body = JSONObject().put("operationId", operationId).put("action", action).put("revision", revision)
            if (videoRequestId != null) {
                body.put("videoRequestId", videoRequestId)
            }
            return controller.callTimer.authenticatedRequest("calls/$callId/actions", "POST", body) as JSONObject
        }
    }

    /**
     * All authenticated HTTP calls, account and device ids, and pending-termination storage go
     * through this SessionManager.
     */
    val callTimer = SessionManager(context)

    /** The API client, as the other files name it. */
    @JvmField
    val api: SessionManager = callTimer

    /** The voice recorder VideoPlugin keeps with the controller while attached. */
    @JvmField
    var voiceRecorder: VoiceRecorder? = null
    /**
     * Loaded once. When non-null it turns on the media endpoint check, forced TURN relay and the
     * diagnostic stage recording in reportStage.
     */
    val mediaConfig: MediaConfig? = loadMediaConfig(context)
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings, and the handler logs
     * uncaught failures instead of crashing. Main.immediate runs a launched block at once when the
     * caller is already on the main thread.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, e -> Log.w("CallController", e) })
    /**
     * The raw contacts response as JSON text, refreshed by sync and reset to "[]" on sign-out.
     */
    @JvmField
    var participants: String = "[]"
    @JvmField
    val stateSink = VideoSession(this)

    /** The video session, as TaskWrapper names it. */
    @JvmField
    val videoController: TrackState = stateSink
    /**
     * Its callId marks a call started as video whose server confirmation is still awaited;
     * applyCall clears it.
     */
    val videoRequestTracker = PendingVideoStart()
    /**
     * current is the MediaSession that owns media work; generation numbers each new session and is
     * bumped by disconnect.
     */
    val readinessGate = MediaSessionGate()
    val mutex = Mutex()

    @JvmField
    var incomingAlert: IncomingAlert? = null
    /**
     * Collector of room events for diagnostics, present only when mediaConfig is set.
     */
    var mediaJob: Job? = null
    @JvmField
    var stateSinkRef: CallsEventListener? = null
    @JvmField
    var currentCall: JSONObject? = null
    @JvmField
    var micMuted: Boolean = false
    @JvmField
    var speakerOn: Boolean = false
    @JvmField
    var room: Room? = null
    @JvmField
    var callService: QuaberexCallService? = null
    @JvmField
    var foreground: Boolean = false
    /**
     * A call allowed to keep the camera while the app is not in the foreground; see canUseCamera.
     */
    @JvmField
    var queuedCallId: String? = null
    /**
     * The (callId, videoRequestId) whose video_stop still has to be sent. While set, it also
     * blocks new video requests.
     */
    var pendingVideoCall: Pair<String, String?>? = null
    /**
     * The (callId, operationId) of a video_request that is in flight; applyCall leaves the camera
     * running while this offer still owns it.
     */
    var pendingVideoOffer: Pair<String, String>? = null
    /**
     * Re-entrancy guard so only one video_stop is in flight at a time.
     */
    var videoStopping: Boolean = false
    var syncing: Boolean = false
    /**
     * True during signOut; applyCall and sync do nothing while it holds, and handleCommand refuses
     * everything but LOGOUT.
     */
    var cleaningUp: Boolean = false
    var onHold: Boolean = false
    var roomJob: Job? = null
    var joinJob: Job? = null
    /**
     * Watchdog started on a reconnect; while it is non-null the reported state is "reconnecting"
     * and video stays unavailable.
     */
    var reconnectJob: Job? = null
    var reconnecting: Boolean = false
    /**
     * readinessSent becomes true once the server has acknowledged "connected" for the current
     * session. pendingReadiness holds the session whose send is in flight so a second one is not
     * started.
     */
    var readinessSent: Boolean = false
    var pendingReadiness: MediaSession? = null
    /**
     * The call this device is terminating itself; buildState reports it as "ending" with reason
     * "failed".
     */
    var endingCallId: String? = null
    var publishBlocked: Boolean = false
    /**
     * The last (deviceId, token) pair the server accepted, so an unchanged pair is not registered
     * again.
     */
    var pushRegistration: Pair<String, String>? = null
    var activeSession: MediaSession? = null

    // Set by the room-event collector (TrackStateCollector): the room is joined, the microphone
    // track is live, and the audio route was forced for the call.
    var joined: Boolean = false
    var microphoneLive: Boolean = false
    var audioForced: Boolean = false

    /**
     * A room in the middle of a reconnect counts as not connected even while its state still reads
     * CONNECTED.
     */
    fun isConnected(): Boolean = room?.state == Room.State.CONNECTED && !reconnecting

    /**
     * With no signed-in account this returns a fixed idle snapshot. Otherwise the state follows
     * this precedence: a local termination, then a reconnect, then the server's state. Example:
     * endingCallId set while reconnecting gives "ending" with reason "failed".
     */
    fun buildState(): CallState {
        val accountId = callTimer.getAccountId()
            ?: return CallState(0L, "idle", false, false, null, null, null, null, null, "[]", null, null, null, null, null, null)
        val call = currentCall
        // With no call the revision reads 0.
        val revision = call?.optLong("revision") ?: 0L
        val state = if (endingCallId != null) {
            "ending"
        } else if (!reconnecting && reconnectJob == null) {
            call?.optString("state") ?: "idle"
        } else {
            "reconnecting"
        }
        val reason = if (endingCallId != null) "failed" else call?.optString("reason")
        val videoState = call?.optString("video_state") ?: "off"
        // optString returns the text "null" for a JSON null, so both the empty string and "null"
        // count as no requester.
        val videoRequestedBy = call?.optString("video_requested_by")?.takeIf { it.isNotEmpty() && it != "null" }
        return CallState(
            revision,
            state,
            micMuted,
            speakerOn,
            call?.optString("id"),
            call?.optString("caller"),
            call?.optString("callee"),
            accountId,
            reason,
            participants,
            videoState,
            getVideoRequestId(),
            videoRequestedBy,
            stateSink.isCameraOn(),
            stateSink.videoTrack != null,
            call?.optString("media", "audio")
        )
    }

    /**
     * Drops the local camera and the pending video-start marker. If the server still shows video
     * on an active call, it queues a video_stop for the current request id. The send and the
     * publish run in a launched coroutine so non-suspending callers can use this.
     */
    fun reconcileVideo() {
        videoRequestTracker.callId = null
        stateSink.stopCamera(true)
        val call = currentCall
        // With video_state "requested" or "enabled" on an active call, pendingVideoCall becomes
        // (id, current request id).
        if (call?.optString("state") == "active" && call.optString("video_state", "off") != "off") {
            pendingVideoCall = call.getString("id") to getVideoRequestId()
        }
        scope.launch {
            sendPendingVideoStop()
            publishState()
        }
    }

    /**
     * Mute or hold disables the existing track before the lock is taken, so a concurrent publish
     * cannot delay silencing. After the lock, and again after the publish suspends, the readiness
     * check is repeated, because disconnect may have replaced the session in between. A newly
     * created track starts disabled, and its publication is muted until the final state is
     * applied.
     */
    suspend fun publishMicrophone(callId: String) {
        val currentRoom = room ?: return
        val session = activeSession ?: return
        if (!isActiveReadiness(this, currentRoom, session, callId)) return
        if (micMuted || onHold) {
            currentRoom.localParticipant.getTrackPublication(Track.Source.MICROPHONE)?.track?.enabled = false
        }
        mutex.lock()
        try {
            if (!isActiveReadiness(this, currentRoom, session, callId)) return
            val participant = currentRoom.localParticipant
            var publication = participant.getTrackPublication(Track.Source.MICROPHONE)
            if (publication == null) {
                // With no connection, while reconnecting, or while publishBlocked is set, nothing
                // is published; a later call of this method tries again.
                if (currentRoom.state != Room.State.CONNECTED || reconnecting || publishBlocked) {
                    reportStage(callId, currentRoom, "publicationDeferred")
                    return
                }
                val track = participant.createAudioTrack()
                track.enabled = false
                reportStage(callId, currentRoom, "publicationStarted")
                try {
                    if (!participant.publishAudioTrack(track)) {
                        throw IllegalStateException("Microphone publication failed")
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    reportStage(callId, currentRoom, "publicationFailed")
                    throw e
                }
                // A session replaced during the publish leaves the new publication untouched.
                if (!isActiveReadiness(this, currentRoom, session, callId)) return
                publication = participant.getTrackPublication(Track.Source.MICROPHONE)
                    ?: throw IllegalStateException("Microphone publication unavailable")
                publication.muted = true
            }
            if (isActiveReadiness(this, currentRoom, session, callId)) {
                val track = publication.track
                // A disabled track whose publication reads unmuted is muted first, before the
                // final value below is applied.
                if (track != null && !track.enabled && !publication.muted) {
                    publication.muted = true
                }
                // The microphone stays muted while either the user mute or the hold is on.
                publication.muted = micMuted || onHold
                reportStage(callId, currentRoom, "microphoneApplied")
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Throws stale_call when there is no call or the command names another call. Commands that act
     * on running video must carry the current video request id. A null id on both sides matches,
     * so with no request a command without an id passes.
     */
    fun validateCommand(command: CallRequest): JSONObject {
        val call = currentCall
            ?: throw NativeCallException("stale_call", NativeText.get(context, R.string.quaberex_native_stale_call), null)
        val callId = command.callId
        if (callId == null || callId != call.optString("id")) {
            throw NativeCallException("stale_call", NativeText.get(context, R.string.quaberex_native_changed_call), null)
        }
        if (listOf(CallAction.STOP_VIDEO, CallAction.SET_CAMERA, CallAction.SWITCH_CAMERA).contains(command.action) &&
            command.videoRequestId != getVideoRequestId()
        ) {
            throw NativeCallException("stale_video_request", NativeText.get(context, R.string.quaberex_native_changed_video), null)
        }
        return call
    }

    /**
     * Every video action needs the command to match the current call, and that call must be
     * active.
     */
    suspend fun handleVideoCommand(command: CallRequest) {
        val call = validateCommand(command)
        val action = command.action
        val value = command.value
        val callId = call.getString("id")
        if (call.optString("state") != "active") error("Video requires an active audio call")
        // Actions that may turn the camera on (request, accept, switch, and SET_CAMERA "true") are
        // refused in the background.
        if ((listOf(CallAction.REQUEST_VIDEO, CallAction.ACCEPT_VIDEO, CallAction.SWITCH_CAMERA).contains(action) ||
                action == CallAction.SET_CAMERA && value == "true") && !foreground
        ) {
            throw NativeCallException("camera_foreground", NativeText.get(context, R.string.quaberex_native_camera_foreground), null)
        }
        // A caller-supplied operationId is reused; otherwise a fresh UUID is generated.
        val operationId = command.operationId ?: UUID.randomUUID().toString()
        when (action) {
            // The offer is recorded and camera ownership is claimed under the operation id before
            // the request is sent. finally clears the offer only if it is still this one, so a
            // newer offer survives.
            CallAction.REQUEST_VIDEO -> {
                if (!foreground || !isConnectionGood || pendingVideoCall != null) error("Video is unavailable")
                if (call.optString("video_state", "off") != "off") error("Video request already exists")
                if (pendingVideoOffer != null) error("Video request pending")
                val offer = callId to operationId
                pendingVideoOffer = offer
                stateSink.ownership.claim(callId, operationId)
                try {
                    sendAction(action = "video_request", operationId = operationId, callId = callId)
                } catch (e: Exception) {
                    // The camera is stopped on failure only while this request still owns it.
                    if (stateSink.ownership.owns(callId, operationId)) {
                        stateSink.stopCamera(true)
                    }
                    throw e
                } finally {
                    if (pendingVideoOffer == offer) {
                        pendingVideoOffer = null
                    }
                }
            }
            // value is the offered video request id. It has to be the live request and must have
            // come from the other party, not from this account. On failure the video is reconciled
            // only if that same offer is still current.
            CallAction.ACCEPT_VIDEO -> {
                if (value == null) error("Missing video offer")
                if (!foreground || !isConnectionGood || pendingVideoCall != null) error("Video is unavailable")
                if (call.optString("video_state") != "requested" || getVideoRequestId() != value ||
                    call.optString("video_requested_by") == callTimer.getAccountId()
                ) {
                    error("Stale video offer")
                }
                stateSink.ownership.claim(callId, value)
                try {
                    sendAction(action = "video_accept", operationId = operationId, callId = callId, videoRequestId = value)
                    stateSink.startCamera()
                } catch (e: Exception) {
                    if (isCurrentCall(callId) && getVideoRequestId() == value) {
                        reconcileVideo()
                    }
                    throw e
                }
            }
            CallAction.DECLINE_VIDEO -> {
                if (value == null) error("Missing video offer")
                if (getVideoRequestId() != value) error("Stale video offer")
                stateSink.stopCamera(true)
                sendAction(action = "video_decline", operationId = operationId, callId = callId, videoRequestId = value)
            }
            // Stops locally first, then queues and sends a video_stop for the current request id;
            // a failed send stays queued for sendPendingVideoStop.
            CallAction.STOP_VIDEO -> {
                stateSink.stopCamera(true)
                pendingVideoCall = callId to getVideoRequestId()
                sendPendingVideoStop()
            }
            // Turning the camera on needs video already enabled by both sides and no stop waiting;
            // ownership is claimed under the current request id.
            CallAction.SET_CAMERA -> {
                if (value == "true") {
                    if (!foreground || !isConnectionGood || pendingVideoCall != null ||
                        call.optString("video_state") != "enabled"
                    ) {
                        error("Video is not enabled")
                    }
                    val requestId = getVideoRequestId() ?: error("Missing video offer")
                    stateSink.ownership.claim(callId, requestId)
                    try {
                        stateSink.startCamera()
                    } catch (e: Exception) {
                        if (isCurrentCall(callId) && getVideoRequestId() == requestId) {
                            reconcileVideo()
                        }
                        throw e
                    }
                } else {
                    stateSink.stopCamera(false)
                }
            }
            // Switching needs a running camera; with no video track it does nothing.
            CallAction.SWITCH_CAMERA -> {
                if (!foreground) error("Camera requires foreground")
                if (!stateSink.isCameraOn()) error("Camera is off")
                stateSink.videoTrack?.switchCamera()
            }
            else -> error("Not a video command")
        }
    }

    /**
     * False during a reconnect or watchdog, or while ending the call. Otherwise false if the local
     * quality or any remote participant's quality is POOR or LOST, compared by name. Example:
     * local GOOD and one remote POOR gives false; local GOOD with no remotes gives true.
     */
    val isConnectionGood: Boolean
        get() {
            if (!reconnecting && reconnectJob == null && endingCallId == null) {
                val poor = listOf("POOR", "LOST")
                val localQuality = room?.localParticipant?.connectionQuality?.toString()
                if (!poor.contains(localQuality)) {
                    val remotes = room?.remoteParticipants?.values
                    if (remotes.isNullOrEmpty()) return true
                    for (participant in remotes) {
                        if (listOf("POOR", "LOST").contains(participant.connectionQuality.toString())) return false
                    }
                    return true
                }
            }
            return false
        }

    /**
     * Returns null for a missing, empty or "null" video_request_id.
     */
    fun getVideoRequestId(): String? {
        val requestId = currentCall?.optString("video_request_id")
        return if (requestId != null && requestId.isNotEmpty() && requestId != "null") requestId else null
    }

    /**
     * Does nothing when the call has ended, or for "answer" once the call is connecting or active.
     * A 409 reply means the revision was stale: the call is fetched and applied, and the action is
     * posted once more with the new revision. Example: post at revision 4 while the server is at 5
     * gives 409, the GET stores revision 5, and the retry posts 5. Any other error propagates.
     */
    suspend fun sendAction(
        action: String,
        operationId: String = UUID.randomUUID().toString(),
        callId: String?,
        videoRequestId: String? = null
    ) {
        val call = currentCall ?: error("No current call")
        val id = call.getString("id")
        if (callId != null && id != callId) error("Stale call action")
        if (call.optString("state") == "ended" ||
            action == "answer" && listOf("connecting", "active").contains(call.optString("state"))
        ) {
            return
        }
        try {
            val result = postAction(call.getInt("revision"), this, id, operationId, action, videoRequestId)
            applyCall(result)
            return
        } catch (e: HttpStatusException) {
            if (e.status != 409) throw e
            // A revision conflict: refresh the call and retry once.
            applyCall(callTimer.authenticatedRequest("calls/$id") as JSONObject)
        }
        // Before retrying, the refreshed call is checked again: a different call throws, while an
        // ended call, an already-answered call or a moved video request makes the retry
        // unnecessary.
        if (!isCurrentCall(id)) error("Call changed during retry")
        if (currentCall?.optString("state") == "ended") return
        if (action == "answer" && listOf("connecting", "active").contains(currentCall?.optString("state"))) return
        if (action == "video_stop" && videoRequestId != getVideoRequestId()) return
        // Non-null here, since isCurrentCall above just matched currentCall's id.
        val revision = currentCall!!.getInt("revision")
        val retried = postAction(revision, this, id, operationId, action, videoRequestId)
        applyCall(retried)
    }

    /**
     * Ignored during sign-out or without authentication. A different call replaces the current one
     * only once that one is ended or idle. The same call is refused if it would revive an ended
     * call or move its revision backwards. Example: current id A at revision 7 "active"; A at
     * revision 6 is refused, and B is refused until A ends.
     */
    suspend fun applyCall(call: JSONObject) {
        if (cleaningUp) return
        if (!callTimer.isAuthenticated()) return
        val currentId = currentCall?.optString("id")
        val currentRevision = currentCall?.optLong("revision") ?: 0L
        val currentState = currentCall?.optString("state") ?: "idle"
        val newId = call.optString("id")
        val newRevision = call.optLong("revision")
        val newState = call.optString("state")
        val accepted = if (currentId != null) {
            if (currentId != newId) {
                listOf("ended", "idle").contains(currentState)
            } else {
                !(currentState == "ended" && newState != "ended" || newRevision < currentRevision)
            }
        } else {
            true
        }
        if (!accepted) return

        val id = call.getString("id")
        // Moving to a new call tears down the old room and resets the per-call flags before the
        // new record is stored.
        if (!isCurrentCall(id)) {
            disconnect()
            micMuted = false
            speakerOn = false
            onHold = false
            endingCallId = null
            pendingVideoCall = null
            pendingVideoOffer = null
        }
        // The incoming alert is needed only while the call rings.
        if (call.optString("state") != "ringing") {
            incomingAlert?.dismiss()
        }
        currentCall = call
        // On "ended" the media is released. A termination started here is cleared from storage,
        // and the system call is closed.
        if (call.optString("state") == "ended") {
            disconnect()
            if (endingCallId == id) {
                callTimer.clearPendingTermination(id)
                endingCallId = null
            }
            callService?.endCall(id)
        }

        val isVideo = isVideoCall(id)
        val state = call.optString("state")
        val videoState = call.optString("video_state", "off")
        val requestId = getVideoRequestId()
        // The video-start marker is resolved once the call is not video, has moved past ringing
        // and connecting, or has video on. Camera ownership is claimed under (id, id) only when
        // the request id equals the call id, meaning the call was started as video, and the camera
        // may be used.
        if (videoRequestTracker.callId == id &&
            (!isVideo || !listOf("ringing", "connecting").contains(state) || videoState != "off")
        ) {
            videoRequestTracker.callId = null
            if (isVideo && listOf("connecting", "active").contains(state) && videoState == "enabled" &&
                requestId == id && canUseCamera()
            ) {
                stateSink.ownership.claim(id, id)
            }
        }

        // Three cases. With video off, the camera stops unless a local offer for this call still
        // owns it, and any queued stop is dropped. With video on but not owned, the camera stops,
        // and an enabled video gets reconciled, which queues a stop. With video on and owned, the
        // camera starts later if the request has not changed by then.
        if (call.optString("video_state", "off") == "off") {
            val offer = pendingVideoOffer
            if (offer == null || offer.first != id || !stateSink.ownership.owns(offer.first, offer.second)) {
                stateSink.stopCamera(true)
            }
            pendingVideoCall = null
        } else if (!stateSink.ownership.owns(id, getVideoRequestId())) {
            stateSink.stopCamera(true)
            if (call.optString("video_state") == "enabled") {
                reconcileVideo()
            }
        } else {
            val ownedRequestId = getVideoRequestId()
            scope.launch {
                if (isCurrentCall(id) && getVideoRequestId() == ownedRequestId) {
                    stateSink.startCamera()
                }
            }
        }
        publishState()
    }

    /**
     * Records only when diagnostics are configured and both the room and the call are still
     * current; the lambda supplies the stage text.
     */
    fun reportStage(callId: String, room: Room, stage: String) {
        if (mediaConfig != null && this.room == room && isCurrentCall(callId)) {
            CallDiagnostics.record(context, callId) { stage }
        }
    }

    /**
     * Acts only for the live session. The camera is dropped, and a single watchdog is launched
     * that fails the call if the room then disconnects while still active. markReadiness cancels
     * the watchdog once the room is healthy again.
     */
    suspend fun onRoomReconnecting(callId: String, room: Room) {
        val session = activeSession
        if (session != null && this.room == room && isMediaCall(callId) && readinessGate.current == session) {
            reconcileVideo()
            if (reconnectJob == null) {
                reconnectJob = scope.launch {
                    room.events.collect { event ->
                        if (event is RoomEvent.Disconnected && isActiveReadiness(this@CallController, room, session, callId)) {
                            failCall(callId)
                        }
                    }
                }
            }
            publishState()
        }
    }

    /**
     * Runs on every room event other than reconnect and disconnect, and proceeds only when
     * canPublish is true. A running watchdog is cancelled first, which ends the "reconnecting"
     * state. "connected" is then sent at most once per session; readinessSent is set only if
     * neither the session nor the room changed during the send.
     */
    suspend fun markReadiness(callId: String, room: Room) {
        if (this.room != room || !isMediaCall(callId) || !canPublish(callId, room)) return
        val session = activeSession ?: return
        if (readinessGate.current != session) return
        val watchdog = reconnectJob
        if (watchdog != null) {
            watchdog.cancel()
            reconnectJob = null
            publishState()
        }
        if (readinessSent || pendingReadiness != null) return
        pendingReadiness = session
        try {
            reportStage(callId, room, "readinessSending")
            sendAction(action = "connected", callId = callId)
            if (readinessGate.current == session && this.room == room) {
                readinessSent = true
                reportStage(callId, room, "readinessAcknowledged")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            reportStage(callId, room, "readinessFailed")
            throw e
        } finally {
            if (pendingReadiness == session) {
                pendingReadiness = null
            }
        }
    }

    /**
     * Skipped when the call is not media-ready, a room already exists, the call is being ended, or
     * the system service is not ready. A new session is created only when the gate is empty, and
     * each one takes the next generation number.
     */
    suspend fun joinMedia(callId: String) {
        if (!isMediaCall(callId) || room != null || endingCallId == callId) return
        val service = callService ?: return
        if (!service.isReadyForMedia(callId)) return
        val session = if (readinessGate.current != null) {
            null
        } else {
            MediaSession(++readinessGate.generation, callId).also { readinessGate.current = it }
        }
        if (session == null) return
        activeSession = session
        val config = mediaConfig
        var joinedRoom: Room? = null
        try {
            val grant = callTimer.authenticatedRequest("calls/$callId/media-token", "POST", JSONObject()) as JSONObject
            // The token request suspends, so a disconnect in the meantime makes this attempt stop
            // here.
            if (!isActiveSession(this, session, callId)) return
            // NoAudioHandler leaves audio routing to the system call service, whose audioRouted
            // flag canPublish checks.
            val newRoom = LiveKit.create(
                context,
                overrides = LiveKitOverrides(audioOptions = AudioOptions(audioHandler = NoAudioHandler()))
            )
            joinedRoom = newRoom
            room = newRoom
            // UNDISPATCHED subscribes the collector before connect runs, so early events are not
            // missed.
            roomJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                newRoom.events.collect { event ->
                    when (event) {
                        is RoomEvent.Reconnecting -> onRoomReconnecting(callId, newRoom)
                        is RoomEvent.Disconnected -> {
                            if (isActiveReadiness(this@CallController, newRoom, session, callId)) {
                                failCall(callId)
                            }
                        }
                        else -> markReadiness(callId, newRoom)
                    }
                }
            }
            val url = grant.getString("url")
            // With a media config present, only the configured endpoint, with or without its
            // trailing slash, is accepted.
            if (config != null) {
                if (url != "wss://rtc.media.example" && url != "wss://rtc.media.example/") {
                    throw IllegalArgumentException("Unexpected WAN media endpoint")
                }
            }
            // forceRelay limits ICE to relay candidates.
            val connectOptions = if (config != null && config.forceRelay) {
                val configuration = PeerConnection.RTCConfiguration(emptyList())
                configuration.iceTransportsType = PeerConnection.IceTransportsType.RELAY
                ConnectOptions(rtcConfig = configuration)
            } else {
                ConnectOptions()
            }
            val token = grant.getString("token")
            coroutineScope {
                newRoom.connect(url, token, connectOptions)
            }
            // connect suspends; a superseded session or a replaced room leaves the newly joined
            // room to the finally block.
            if (!isActiveSession(this, session, callId) || room != newRoom) return
            reportStage(callId, newRoom, "joinReturned")
            // The microphone is published before readiness is attempted, since canPublish needs
            // local audio.
            joinJob = scope.launch {
                publishMicrophone(callId)
                markReadiness(callId, newRoom)
            }
            if (config != null) {
                // Replaces any diagnostic collector from an earlier room.
                mediaJob?.cancel()
                mediaJob = scope.launch {
                    newRoom.events.collect { event ->
                        reportStage(callId, newRoom, event::class.java.simpleName)
                    }
                }
            }
        } catch (e: CancellationException) {
            if (isActiveSession(this, session, callId)) {
                disconnect()
                scope.launch { failCall(callId) }
            }
            throw e
        } catch (e: Throwable) {
            if (isActiveSession(this, session, callId)) {
                disconnect()
                failCall(callId)
            }
            throw e
        } finally {
            // Without a room the session is handed back; a stale room is dropped.
            if (joinedRoom != null) {
                // The room pointer is cleared only when a disconnect replaced the session while
                // this room was still stored.
                if (readinessGate.current != session && room == joinedRoom) {
                    room = null
                }
            } else {
                // No room was created, so the session is released and a later joinMedia can start
                // a new one.
                readinessGate.release(session)
            }
        }
    }

    /**
     * The video sink is refreshed first. Listener exceptions are swallowed, but cancellation still
     * propagates.
     */
    suspend fun publishState() {
        stateSink.refresh()
        try {
            val listener = stateSinkRef ?: return
            listener.onStateChanged(buildState())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Listener failures do not affect call handling.
        }
    }

    /**
     * During sign-out everything except LOGOUT is refused with 401. After any command the state is
     * published and a fresh snapshot is returned.
     */
    suspend fun handleCommand(command: CallRequest): CallState {
        if (cleaningUp && command.action != CallAction.LOGOUT) {
            throw HttpStatusException(401)
        }
        // A call command naming a call that is not the current one is refused as stale.
        if (command.callId != null && command.action in listOf(CallAction.ANSWER, CallAction.DECLINE, CallAction.CANCEL, CallAction.END)) {
            // Only call-level actions that name a call are checked here; video actions are checked
            // in handleVideoCommand.
            validateCommand(command)
        }
        val operationId = command.operationId
        val value = command.value
        when (command.action) {
            // A missing value is passed as an empty string.
            CallAction.CONFIGURE -> callTimer.configure(value ?: "")
            CallAction.ENROLL -> {
                callTimer.signIn(value ?: "")
                try {
                    sync()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failed sync right after sign-in is ignored.
                }
            }
            CallAction.REFRESH -> sync()
            // A new call is refused while a previous termination is still pending, locally or in
            // storage. The operationId doubles as the call id, so a retried command reuses it.
            CallAction.START, CallAction.START_VIDEO -> {
                val canStart = endingCallId == null && callTimer.pendingTermination() == null
                if (!canStart) error("Previous call is closing")
                val callId = command.operationId ?: UUID.randomUUID().toString()
                val video = command.action == CallAction.START_VIDEO
                val body = JSONObject().put("id", callId).put("callee", command.value)
                // The video marker is set before the POST so that applyCall sees it when the
                // created call arrives.
                if (video) {
                    body.put("media", "video")
                    videoRequestTracker.callId = callId
                }
                try {
                    val created = callTimer.authenticatedRequest("calls", "POST", body) as JSONObject
                    applyCall(created)
                    if (!video || isVideoCall(callId)) {
                        if (isCurrentCall(callId) && currentCall?.optString("state") != "ended") {
                            startCallService(false)
                        }
                    } else {
                        if (isCurrentCall(callId) && currentCall?.optString("state") == "ringing") {
                            sendAction(action = "cancel", callId = callId)
                        }
                        throw NativeCallException(
                            "video_unavailable",
                            NativeText.get(context, R.string.quaberex_native_video_unavailable),
                            null
                        )
                    }
                } catch (e: Exception) {
                    // On any failure the video-start marker is cleared.
                    if (video) {
                        videoRequestTracker.callId = null
                    }
                    throw e
                }
            }
            // Answering goes to the system call service; media is joined later through confirm.
            CallAction.ANSWER -> {
                val callId = command.callId ?: error("No incoming call id")
                val service = callService ?: error("System call unavailable")
                service.answer(callId)
            }
            CallAction.DECLINE -> sendAction(
                action = "decline",
                operationId = operationId ?: UUID.randomUUID().toString(),
                callId = command.callId
            )
            CallAction.CANCEL -> sendAction(
                action = "cancel",
                operationId = operationId ?: UUID.randomUUID().toString(),
                callId = command.callId
            )
            CallAction.END -> sendAction(
                action = "end",
                operationId = operationId ?: UUID.randomUUID().toString(),
                callId = command.callId
            )
            // The new mute value is applied to the live microphone publication, if the call has
            // one.
            CallAction.MUTE -> {
                micMuted = value == "true"
                val call = currentCall
                if (call != null) {
                    publishMicrophone(call.optString("id"))
                }
            }
            // The flag changes only after the service call returned without throwing.
            CallAction.SPEAKER -> {
                val on = value == "true"
                val service = callService ?: error("System call unavailable")
                service.setSpeakerphone(on)
                speakerOn = on
            }
            CallAction.REQUEST_VIDEO,
            CallAction.ACCEPT_VIDEO,
            CallAction.DECLINE_VIDEO,
            CallAction.STOP_VIDEO,
            CallAction.SET_CAMERA,
            CallAction.SWITCH_CAMERA -> handleVideoCommand(command)
            CallAction.LOGOUT -> signOut()
        }
        publishState()
        return buildState()
    }

    /**
     * A ringing call is terminated with "end", any other with "failed". The termination is stored
     * before it is sent, so if the send fails, a later sync retries it.
     */
    suspend fun failCall(callId: String) {
        if (!isCurrentCall(callId)) return
        if (currentCall?.optString("state") == "ended") return
        val action = if (currentCall?.optString("state") == "ringing") "end" else "failed"
        disconnect()
        endingCallId = callId
        callService?.endCall(callId)
        try {
            callTimer.savePendingTermination(callId, action)
            flushPendingTermination()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The saved termination is retried on the next sync.
        }
        publishState()
    }

    /**
     * Replays a stored termination. endingCallId is set when there is no call or the stored call
     * is the current one. The call is fetched, and the action is posted only if it is not already
     * ended. The stored entry is cleared only once the server reports "ended", and applyCall then
     * processes that result.
     */
    suspend fun flushPendingTermination() {
        val pending = callTimer.pendingTermination() ?: return
        val callId = pending.first
        val action = pending.second
        if (currentCall == null || isCurrentCall(callId)) {
            endingCallId = callId
        }
        var call = callTimer.authenticatedRequest("calls/$callId") as JSONObject
        if (call.optString("state") != "ended") {
            val body = JSONObject()
                .put("operationId", UUID.randomUUID().toString())
                .put("action", action)
                .put("revision", call.getInt("revision"))
            call = callTimer.authenticatedRequest("calls/$callId/actions", "POST", body) as JSONObject
        }
        if (call.optString("state") != "ended") return
        callTimer.clearPendingTermination(callId)
        if (endingCallId == callId) {
            endingCallId = null
        }
        applyCall(call)
    }

    /**
     * Drops stale entries: another call, a changed request id, a call that is no longer active, or
     * video already off. If the send fails the entry stays for the next sync; it is cleared only
     * if it was not replaced meanwhile.
     */
    suspend fun sendPendingVideoStop() {
        if (videoStopping) return
        val pending = pendingVideoCall ?: return
        val callId = pending.first
        val requestId = pending.second
        if (!isCurrentCall(callId) || getVideoRequestId() != requestId) {
            pendingVideoCall = null
            return
        }
        if (currentCall?.optString("state") != "active") {
            pendingVideoCall = null
            return
        }
        if (currentCall?.optString("video_state", "off") == "off") {
            pendingVideoCall = null
            return
        }
        videoStopping = true
        try {
            sendAction(action = "video_stop", callId = callId, videoRequestId = requestId)
            if (pendingVideoCall == pending) {
                pendingVideoCall = null
            }
        } finally {
            videoStopping = false
        }
    }

    /**
     * In the foreground the camera is always allowed; in the background only for the current call
     * recorded in queuedCallId.
     */
    fun canUseCamera(): Boolean {
        if (!foreground) {
            val callId = queuedCallId
            if (callId == null || !isCurrentCall(callId)) return false
        }
        return true
    }

    /**
     * When the background permission for this call is withdrawn, a camera no longer allowed is
     * reconciled away.
     */
    fun clearBackgroundVideo(callId: String) {
        if (queuedCallId == callId) {
            queuedCallId = null
            if (!canUseCamera()) {
                reconcileVideo()
            }
        }
    }

    /**
     * A null id is never a video call.
     */
    fun isVideoCall(callId: String?): Boolean {
        return callId != null && isCurrentCall(callId) && currentCall?.optString("media") == "video"
    }

    fun isCurrentCall(callId: String): Boolean {
        return currentCall?.optString("id") == callId
    }

    /**
     * True only for the current call while the system service counts it active and the server
     * state is connecting or active.
     */
    fun isMediaCall(callId: String): Boolean {
        if (isCurrentCall(callId)) {
            val service = callService
            if (service != null && service.isActiveCall(callId)) {
                return listOf("connecting", "active").contains(currentCall?.optString("state"))
            }
        }
        return false
    }

    /**
     * All four must hold: connected and not reconnecting, audio routed by the system service for
     * this call, a local audio track, and at least one subscribed remote audio track. Example:
     * before the peer's audio is subscribed, hasRemoteAudio is false and readiness waits.
     */
    fun canPublish(callId: String, room: Room): Boolean {
        val hasLocalAudio = room.localParticipant.trackPublications.values.any {
            it.kind == Track.Kind.AUDIO && it.track != null
        }
        val hasRemoteAudio = room.remoteParticipants.values.any { participant ->
            participant.trackPublications.values.any {
                it is RemoteTrackPublication && it.kind == Track.Kind.AUDIO && it.subscribed
            }
        }
        val connected = !reconnecting && room.state == Room.State.CONNECTED
        val service = callService
        val audioReady = service != null && service.isActiveCall(callId) && service.audioRouted
        return connected && audioReady && hasLocalAudio && hasRemoteAudio
    }

    /**
     * The state is published first in a launched coroutine, even when sync then skips. The device
     * id is captured, and after each suspension sync stops if it changed, for example after
     * signing out and in again.
     */
    suspend fun sync() {
        scope.launch { publishState() }
        if (syncing || cleaningUp) return
        val session = callTimer.getDeviceId() ?: return
        syncing = true
        try {
            try {
                registerPush(false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Push registration is retried on the next sync.
            }
            if (callTimer.getDeviceId() != session) return
            flushPendingTermination()
            if (callTimer.getDeviceId() != session) return
            participants = callTimer.authenticatedRequest("contacts").toString()
            val call = currentCall
            if (call != null && call.optString("state") != "ended") {
                val callId = call.getString("id")
                // A live call is refreshed. If the system service tracks it and has started but
                // its connection is gone, the call is failed.
                applyCall(callTimer.authenticatedRequest("calls/$callId") as JSONObject)
                if (listOf("connecting", "active").contains(currentCall?.optString("state"))) {
                    val service = callService
                    if (service != null && service.isTracked(callId) && service.started &&
                        !service.connections.isAlive(callId)
                    ) {
                        failCall(callId)
                        return
                    }
                }
                // A media-ready call without a room has its audio prepared and then rejoins media.
                if (isMediaCall(callId) && room == null && callService?.isReadyForMedia(callId) == true) {
                    callService?.prepareMedia(callId)
                    joinMedia(callId)
                }
            } else {
                // With no live call, the first non-ended call in the list is adopted, and the
                // system service starts as incoming when this account is the callee.
                val calls = callTimer.authenticatedRequest("calls") as JSONArray
                for (index in 0 until calls.length()) {
                    val candidate = calls.getJSONObject(index)
                    if (candidate.getString("state") != "ended") {
                        applyCall(candidate)
                        if (isCurrentCall(candidate.getString("id")) && callService == null) {
                            startCallService(candidate.optString("callee") == callTimer.getAccountId())
                        }
                        break
                    }
                }
            }
            // Readiness is retried for the room that was live before the refresh.
            val activeRoom = room
            if (activeRoom != null && call != null) {
                markReadiness(call.getString("id"), activeRoom)
            }
            sendPendingVideoStop()
            publishState()
        } finally {
            syncing = false
        }
    }

    /**
     * Returns false when a token, device id or authentication is missing, or when the server does
     * not answer ok. An unchanged pair is skipped unless forced, and the pair is remembered only
     * after ok.
     */
    suspend fun registerPush(force: Boolean): Boolean {
        val token = callTimer.getPushToken() ?: return false
        val deviceId = callTimer.getDeviceId() ?: return false
        if (!callTimer.isAuthenticated()) return false
        val registration = deviceId to token
        if (!force && pushRegistration == registration) return true
        val body = JSONObject().put("provider", "fcm").put("environment", "production").put("token", token)
        val result = callTimer.authenticatedRequest("push-registrations", "PUT", body) as JSONObject
        if (!result.optBoolean("ok")) return false
        pushRegistration = registration
        return true
    }

    /**
     * Not suspending, so it can run from catch blocks. The room pointer and session are cleared
     * and the generation is bumped before any job is cancelled, so callbacks that are still
     * running fail their staleness checks. The old room is released last.
     */
    fun disconnect() {
        mediaJob?.cancel()
        mediaJob = null
        val previousRoom = room
        room = null
        stateSink.stopCamera(true)
        stateSink.videoTrack = null
        stateSink.videoRoom = null
        stateSink.refresh()
        readinessGate.current = null
        readinessGate.generation += 1L
        activeSession = null
        joinJob?.cancel()
        joinJob = null
        roomJob?.cancel()
        roomJob = null
        reconnectJob?.cancel()
        reconnectJob = null
        reconnecting = false
        readinessSent = false
        pendingReadiness = null
        publishBlocked = false
        previousRoom?.release()
    }

    /**
     * Holding drops video. publishMicrophone then mutes or unmutes according to the hold and the
     * user mute.
     */
    suspend fun setOnHold(callId: String, held: Boolean) {
        if (isCurrentCall(callId)) {
            onHold = held
            if (held) {
                reconcileVideo()
            }
            publishMicrophone(callId)
        }
    }

    /**
     * Starts the foreground call service for a current call that has not ended, passing the call
     * id and direction as extras.
     */
    fun startCallService(incoming: Boolean) {
        val call = currentCall ?: return
        val callId = call.optString("id")
        if (currentCall?.optString("state") != "ended") {
            context.startForegroundService(
                Intent(context, QuaberexCallService::class.java)
                    .putExtra("incoming", incoming)
                    .putExtra("callId", callId)
            )
        }
    }

    /**
     * Skipped if a sign-out is already running. cleaningUp blocks applyCall and commands until
     * finally resets it. The current call is cleared before the system call ends, and every
     * per-call and push field is then reset.
     */
    suspend fun signOut() {
        if (cleaningUp) return
        cleaningUp = true
        try {
            callTimer.signOut()
            incomingAlert?.dismiss()
            val callId = currentCall?.optString("id")
            currentCall = null
            if (callId != null) {
                callService?.endCall(callId)
            }
            disconnect()
            participants = "[]"
            micMuted = false
            speakerOn = false
            onHold = false
            queuedCallId = null
            endingCallId = null
            pendingVideoCall = null
            pendingVideoOffer = null
            videoRequestTracker.callId = null
            pushRegistration = null
            scope.launch { publishState() }
        } finally {
            cleaningUp = false
        }
    }

    // The names other files give these members.
    suspend fun dispatchMessage(callId: String) = failCall(callId)

    /**
     * Alias of sync.
     */
    suspend fun heartbeat() = sync()

    suspend fun updateState(callId: String, held: Boolean) = setOnHold(callId, held)

    /** Joins the media of an answered call, its audio routed first as sync does. */
    suspend fun confirm(callId: String) {
        // Audio is prepared only for a media-ready call that has no room yet.
        if (isMediaCall(callId) && room == null) callService?.prepareMedia(callId)
        joinMedia(callId)
    }

    suspend fun notifyChanged(action: String, callId: String?) = sendAction(action, callId = callId)

    suspend fun sendCommand(action: String, target: String?, description: String?) =
        sendAction(action, callId = target, videoRequestId = description)

    /** Telecom's hold state, as CallConfigCoroutine names it: the call neither sends nor plays audio. */
    var speakerMuted: Boolean
        get() = onHold
        set(value) {
            // Writes the hold flag only; the microphone stays as it is until publishMicrophone
            // runs again.
            onHold = value
        }

    suspend fun syncState() = publishState()

    /**
     * Alias of isMediaCall.
     */
    fun isActive(callId: String): Boolean = isMediaCall(callId)

    suspend fun startAudio(callId: String, room: Room) = publishMicrophone(callId)

    suspend fun syncAudio(callId: String, room: Room) = markReadiness(callId, room)

    /**
     * A poor connection drops video through reconcileVideo.
     */
    fun onPoorConnection() = reconcileVideo()

    suspend fun updateStatus() = publishState()

    val callState: JSONObject?
        get() = currentCall

    val currentRoom: Room?
        get() = room

    val paused: Boolean
        get() = onHold

    fun logEvent(callId: String, room: Room, stage: String) = reportStage(callId, room, stage)

    /** markReadiness and publishState in the form a hand-written state machine calls them. */
    fun refresh(callId: String, room: Room, continuation: Continuation<Any?>): Any? {
        // startCoroutineUninterceptedOrReturn runs the block on the caller's thread and returns
        // its result, or COROUTINE_SUSPENDED when it suspends, in which case the continuation is
        // resumed with the result later.
        val block: suspend () -> Any? = { markReadiness(callId, room) }
        return block.startCoroutineUninterceptedOrReturn(continuation)
    }

    fun flush(continuation: Continuation<Any?>): Any? {
        // Same pattern as refresh, for publishState.
        val block: suspend () -> Any? = { publishState() }
        return block.startCoroutineUninterceptedOrReturn(continuation)
    }
}
