/*
 * Runs one call command for the plugin's host API. It first validates video commands and checks
 * the microphone permission. It then checks the camera permission and that the app is in the
 * foreground, and answers an incoming call through the system call service. After that it passes
 * the request to the coordinator and returns the coordinator's state. For camera commands, the
 * generation count is recorded before the permission prompt and compared after it, so a prompt
 * that outlives its screen fails. On logout it also fails any pending picker result and cancels
 * chat notifications. launchCallAction runs it in a coroutine and reports to a reply callback.
 */
package unnamed

import android.Manifest
import android.app.NotificationManager
import dev.quaberex.quaberex.R
import unnamed.CallState as CommandResult
import unnamed.NativeCallException as CallException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun CallActionCoroutine(request: CallRequest, runtime: VideoPlugin): CommandResult? {
    val action = request.command
    val value = request.value
    val callId = request.callId
    val generation = runtime.generation
    // Only video and camera commands are validated here, and validation runs before any permission
    // prompt.
    if (action in setOf(CallAction.REQUEST_VIDEO, CallAction.ACCEPT_VIDEO, CallAction.DECLINE_VIDEO, CallAction.STOP_VIDEO, CallAction.SET_CAMERA, CallAction.SWITCH_CAMERA)) runtime.coordinator.validateCommand(request)
    // Starting, starting video and answering all need the microphone. A refusal throws with code
    // "microphone_permission".
    if (action in setOf(CallAction.START, CallAction.START_VIDEO, CallAction.ANSWER) &&
        !runtime.requestPermission(Manifest.permission.RECORD_AUDIO)) throw CallException("microphone_permission", NativeStrings.text(runtime.coordinator.context, R.string.quaberex_native_enable_microphone), null)
    // Answering with value "video" counts as video only when the coordinator reports a video call.
    // Answering an audio call with "video" stays audio and asks for no camera.
    val activeVideo = action == CallAction.ANSWER && value == "video" && runtime.coordinator.isVideoCall(callId)
    // SET_CAMERA with any value other than "true", STOP_VIDEO, SWITCH_CAMERA and DECLINE_VIDEO
    // never reach the camera checks.
    val requiresCamera = action == CallAction.START_VIDEO || activeVideo ||
        action in setOf(CallAction.REQUEST_VIDEO, CallAction.ACCEPT_VIDEO) ||
        (action == CallAction.SET_CAMERA && value == "true")
    if (requiresCamera) {
        if (runtime.activity == null || !runtime.coordinator.foreground) throw CallException("camera_foreground", NativeStrings.text(runtime.coordinator.context, R.string.quaberex_native_camera_foreground), null)
        // The count is captured only from an active generation. An inactive generation fails with
        // the same foreground error as a missing activity.
        val required = generation.takeIf { it.active }?.count ?: throw CallException("camera_foreground", NativeStrings.text(runtime.coordinator.context, R.string.quaberex_native_camera_foreground), null)
        val granted = runtime.requestPermission(Manifest.permission.CAMERA)
        // The permission prompt may outlive the screen or the camera generation it was asked for.
        if (runtime.activity == null || !runtime.coordinator.foreground || !generation.active || generation.count != required) {
            // This check comes before the grant result, so an interruption wins over a refusal.
            // For example, if count 3 was recorded and the generation reads 4 afterwards, the
            // command fails even when permission was granted.
            throw CallException("camera_foreground", NativeStrings.text(runtime.coordinator.context, R.string.quaberex_native_camera_interrupted), null)
        }
        if (!granted) throw CallException("camera_permission", NativeStrings.text(runtime.coordinator.context, R.string.quaberex_native_camera_permission), null)
    }
    if (action == CallAction.ANSWER) {
        // error throws IllegalStateException, which launchCallAction passes to reply.error.
        if (callId == null) error("No incoming call id")
        val activity = runtime.activity
        // The activity counts as visible only if it is not finishing or destroyed and holds window
        // focus. The coordinator must also report foreground.
        val looksVisible = activity != null && !activity.isFinishing && !activity.isDestroyed && activity.hasWindowFocus()
        if (!looksVisible || !runtime.coordinator.foreground) error("Answer from a visible activity")
        val system = runtime.coordinator.callService ?: error("System call unavailable")
        // The system call is answered before handleCommand runs, so a failure here means the
        // coordinator never sees the command.
        system.answerVisible(callId, activeVideo)
    }
    val result = runtime.coordinator.handleCommand(request)
    if (action == CallAction.LOGOUT) {
        val picker = runtime.pickerState
        // A picker result still waiting is failed with "picker_unavailable" and dropped, so
        // nothing completes it after logout.
        picker.pendingResult?.error("picker_unavailable", null, null)
        picker.pendingResult = null
        val notifier = runtime.videoHandler
        if (notifier != null) {
            notifier.session = null
            val context = notifier.context
            // The active notifications are read once. Each one on the chat messages channel is
            // cancelled by its tag and id, and other channels are left alone.
            val active = context.getSystemService(NotificationManager::class.java).activeNotifications
            for (notification in active) {
                if (notification.notification.channelId == "quaberex_chat_messages_v1") {
                    context.getSystemService(NotificationManager::class.java).cancel(notification.tag, notification.id)
                }
            }
        }
    }
    return result
}

/**
 * The calls host API's method as VideoPlugin runs it: [request] goes through [CallActionCoroutine]
 * in [scope], and [reply] gets the resulting state or the error.
 */
fun launchCallAction(scope: CoroutineScope, request: CallRequest, runtime: VideoPlugin, reply: CallReply): Job = scope.launch {
    // Every failure goes to reply.error, cancellation included.
    val state = try {
        CallActionCoroutine(request, runtime)
    } catch (e: Throwable) {
        reply.error(e)
        // Cancellation is rethrown after replying so the scope sees the job as cancelled. Any
        // other error ends the job normally without calling success.
        if (e is CancellationException) throw e
        return@launch
    }
    reply.success(state)
}
