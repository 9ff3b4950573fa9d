/*
 * Suspending helpers that connect a platform channel, a LiveKit room session and Android APIs.
 * Each one awaits or runs a single suspending operation and turns its outcome into a channel
 * reply, an exception, a stream state or a stored value. Most of them rethrow
 * CancellationException before the broader catch, so coroutine cancellation still propagates while
 * other failures become error codes.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import dev.quaberex.quaberex.R
import dev.quaberex.native_calls.IncomingCallActivity
import java.util.concurrent.CancellationException
import org.json.JSONObject
import io.livekit.android.room.participant.AudioTrackPublishOptions
import io.livekit.android.room.track.LocalAudioTrack
import io.livekit.android.util.flow
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import livekit.LivekitModels.DataPacket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import unnamed.CallRequest as CallActionRequest
import unnamed.QuaberexBridge as ApiBridge
import unnamed.SessionManager as ApiClient

/**
 * Suspends until ready completes and stores its value in callResult. If that value is a CallError,
 * finished is completed and a CallSetupException is thrown with the mapped code. For example, code
 * 4 stays 4, while code 0 or 9 becomes 1.
 */
internal suspend fun CoroutineScope.addCallPausing(ready: CompletableDeferred<Any?>, callResult: ValueRef, finished: CompletableDeferred<Any?>?){
    Log.i(CallRegistry.TAG, "addCall: pausing [$coroutineContext] execution until the CallControl or Connection is ready")
    // The value is stored before the check, so callResult still holds the CallError when the
    // exception is thrown.
    callResult.value = ready.await()
    val error = callResult.value
    if(error is CallError){
        // Completing finished before throwing keeps anything awaiting it from staying suspended.
        finished?.complete(Unit)
        // Codes outside 2..6 fall back to 1.
        throw CallSetupException(when(error.code){
            2 -> 2
            3 -> 3
            4 -> 4
            5 -> 5
            6 -> 6
            else -> 1
        })
    }
}

/**
 * A null from buildRequest is answered with notImplemented. Otherwise the authenticated response
 * is sent as a string. An HttpStatusException becomes "http_" plus its status, so 404 gives
 * "http_404", and any other failure becomes "request_failed".
 */
internal suspend inline fun requestFailedOnError(result: ChannelResult, request: ChannelCall, plugin: ApiBridge){
    try{
        val request = ApiBridge.buildRequest(request) ?: return result.notImplemented()
        result.success((plugin.source as ApiClient).authenticatedRequest(request.path, request.method, request.body).toString())
    }catch(e: CancellationException){
        // Rethrown so the catch-all below cannot turn cancellation into an error reply.
        throw e
    }catch(e: HttpStatusException){
        result.error("http_"+e.status, null, null)
    }catch(e: Exception){
        result.error("request_failed", null, null)
    }
}

/**
 * Dispatches the method name to the ClipSession. "finish" replies with stopRecording's own return
 * value, and the other known methods reply true. A missing "data" argument makes requireNotNull
 * throw, which ends as "clip_unavailable".
 */
internal suspend inline fun clipboardCommand(call: ChannelCall, query: ClipSession, result: ChannelResult, tracker: CoroutineScope){
    try{
        when(call.method as String){
            "begin" ->
                query.startRecording().let{result.success(true)}
            "play" ->
                query.playPreview(requireNotNull(call.argument("data")) as String).let{result.success(true)}
            "finish" ->
                query.stopRecording().let(result::success)
            "stop", "cancel" ->
                query.reset().let{result.success(true)}
            else -> result.notImplemented()
        }
    }catch(e: CancellationException){
        throw e
    }catch(e: Exception){
        result.error("clip_unavailable", null, null)
    }
}

/**
 * Packets are sent strictly in list order. Each send waits until the engine's buffer for that
 * packet's kind is low. A parse error or a failed send (via getOrThrow) aborts the remaining
 * messages.
 */
internal suspend fun replaySignals(messages: List<ByteArray>, session: RoomSession){
    for(bytes in messages){
        val message = DataPacket.parseFrom(bytes)
        session.engine.waitForBufferStatusLow(message.kind)
        session.engine.sendDataPacket(message).getOrThrow()
    }
}

/**
 * The stream ends in exactly one state: closed on a normal end, failed with StreamError(2) on
 * cancellation, or failed with a converted error otherwise. The capture source is destroyed in
 * every case.
 */
internal suspend fun streamFrames(session: RoomSession, stream: FrameStream, capture: CaptureSource, reader: FrameReader){
    try{
        // A null frame means the reader is exhausted.
        while(true){
            // Reading runs on the engine's IO dispatcher rather than the caller's.
            val frame = withContext(session.engine.ioDispatcher){ reader.readFrame() } ?: break
            stream.send(frame)
        }
        stream.close(null)
    }catch(e: CancellationException){
        stream.fail(StreamError(2), false)
        throw e
    }catch(e: Exception){
        stream.fail(RoomSession.toStreamError(e), false)
    }finally{
        capture.destroy()
    }
}

internal suspend fun syncNotificationLanguage(plugin: ApiBridge, setting: LanguageSetting, sessionId: String, synced: SyncedLanguage){
    val client = plugin.source as ApiClient
    try{
        val body = JSONObject().put("language", setting.language).put("revision", setting.revision)
        // A response that is not a JSONObject throws at the cast below and is swallowed, leaving
        // the store unchanged.
        val response = client.authenticatedRequest("device-notification-language", "PUT", body)
        // Only remember the synced state if nothing changed while the request was running.
        if((response as JSONObject).optBoolean("ok") && client.getDeviceId() == sessionId
            && Localizer.currentLanguage(plugin.target as Context) == setting){
            plugin.store = synced
        }
    }catch(e: CancellationException){
        throw e
    }catch(e: Exception){}
}

/**
 * The task is launched as a child of this scope while events are collected here. Once the flow
 * completes, cancelling the scope also stops the task.
 */
internal suspend fun CoroutineScope.collectEvents(events: Flow<Any?>, task: BackgroundTask, handler: EventHandler){
    val scope = this
    scope.launch{ task.run(scope) }
    events.collect{ handler.handle(it) }
    scope.cancel()
}

internal suspend fun permissionQuery(call: ChannelCall, permissions: PermissionBridge, result: ChannelResult){
    val context = permissions.context
    try{
        when(call.method as String){
            "status" ->
                result.success(permissions.getStatuses())
            "contacts" -> {
                // Checked both before and after the IO load, so a permission revoked during
                // loading yields "permission_denied" instead of the contacts.
                if(!permissions.hasPermission("android.permission.READ_CONTACTS")) throw SecurityException()
                val contacts = withContext(Dispatchers.IO){ permissions.loadContacts() }
                if(!permissions.hasPermission("android.permission.READ_CONTACTS")) throw SecurityException()
                result.success(contacts)
            }
            "request"-> {
                val permission = call.argument("permission") as String?
                var existed: String? = permissions.permissionMap[permission]
                // A name missing from permissionMap is rejected before any status lookup.
                if(existed == null){result.error("unknown_permission", Localizer.text(context, R.string.quaberex_native_unknown_permission), null); return}
                // The system is asked only when the status is "notDetermined" or "canAskAgain".
                // Other states just report the current statuses.
                if(permissions.getStatus(existed) in arrayOf("notDetermined", "canAskAgain"))
                    permissions.requester.request(existed)
                val statuses = permissions.getStatuses()
                // The reply goes out before suspendBlock runs, and failures of suspendBlock are
                // ignored, so the caller always gets statuses.
                result.success(statuses)
                if(permission == "notifications" && statuses[permission] == "granted"){
                    try{
                        permissions.suspendBlock.invoke()
                    }catch(e: CancellationException){
                        throw e
                    }catch(e: Exception){}
                }
            }
            "openSettings" -> {
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that may
                // not be an Activity.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package",context.packageName,null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                var success = false
                try{
                    context.startActivity(intent); success = true
                }catch(_: ActivityNotFoundException){}
                // Replies false when no activity can handle the settings intent.
                result.success(success)
            }
            else -> result.notImplemented()
        }
    }
    catch(e: CancellationException) {
        throw e
    }
    catch(e: SecurityException) {
        result.error("permission_denied", Localizer.text(context, R.string.quaberex_native_permission_denied), null)
    }
    catch(e: Exception){
        result.error("phone_setup_unavailable", Localizer.text(context, R.string.quaberex_native_phone_setup_unavailable), null)
    }
}

internal suspend inline fun incomingCallAction(activity: IncomingCallActivity, callId: String, action: CallAction, reason: String){
    // Does nothing unless callId is both the manager's current call and the activity's active
    // call.
    if(activity.callManager.isCurrentCall(callId) && activity.activeCallId == callId)
        try{
            activity.callManager.handleCommand(CallActionRequest(action, reason, null, callId, activity.callManager.getVideoRequestId()))
        }catch(e: CancellationException){
            throw e
        }catch(e: Exception){
            // The toast is skipped while the activity is finishing.
            if(!activity.isFinishing)
                Toast.makeText(
                    activity,
                    Localizer.text(activity, R.string.quaberex_native_action_unavailable),
                    Toast.LENGTH_SHORT,
                ).show()
        }
}

internal suspend fun watchFeatures(source: LocalAudioTrack, listener: FeatureListener, ref: ValueRef, config: AudioTrackPublishOptions){
    // Each emitted feature set is passed with config to the listener, and the latest return value
    // overwrites ref.value.
    source::features.flow.collect{ features -> ref.value = listener.update(features, config) }
}
