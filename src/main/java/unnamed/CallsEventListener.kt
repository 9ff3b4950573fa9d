/*
 * Sends a call-state update to the Flutter side over a pigeon message channel and suspends until
 * the reply handler resumes the caller.
 */
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine

class CallsEventListener(private val binaryMessenger: MessageChannelHandler) {
    private val channelSuffix = ""

    suspend fun onStateChanged(calls: CallState) {
        // The suffix is empty, so the name gets no trailing part.
        val channelName = "dev.flutter.pigeon.native_calls.NativeCallsEvents.changed${if (channelSuffix.isNotEmpty()) ".$channelSuffix" else ""}"
        return suspendCancellableCoroutine<Unit> { continuation ->
            val channel = BasicMessageChannel(
                binaryMessenger,
                channelName,
                messageCodec.value,
            )
            val replyHandler = ReplyHandler(continuation, channelName)
            channel.send(listOf(calls), replyHandler)
        }
    }

    companion object {
        /**
         * The codec is built once, on first use, and shared by all listeners.
         */
        val messageCodec = lazy(MessageCodecFactory(0))
    }
}
