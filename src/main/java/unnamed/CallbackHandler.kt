package unnamed

import kotlinx.coroutines.launch

/** The voice channel's handler (kind 3): each call runs clipboardCommand in the recorder's scope. */
class CallbackHandler(val kind: Int, private val recorder: VoiceRecorder) : MethodCallHandler {
    override fun onMethodCall(call: MethodInvocation, result: ChannelResult) {
        recorder.scope.launch { clipboardCommand(call, recorder, result, recorder.scope) }
    }
}
