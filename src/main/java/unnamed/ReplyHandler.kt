package unnamed

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * The Dart side's answer to a message sent on [channelName] (Pigeon's FlutterApi reply): an error
 * list [code, message, details] fails [continuation] with a [NativeCallException], any other list
 * resumes it; no answer at all fails it with a channel error.
 */
class ReplyHandler(
    private val continuation: CancellableContinuation<Unit>,
    private val channelName: String,
) : BasicMessageChannel.Reply {
    override fun reply(reply: Any?) {
        if (reply is List<*>) {
            if (reply.size > 1) {
                continuation.resumeWithException(NativeCallException(reply[0] as String, reply[1] as String?, reply[2]))
            } else {
                continuation.resume(Unit)
            }
        } else {
            continuation.resumeWithException(NativeCallException("channel-error", "Unable to establish connection on channel: '$channelName'.", ""))
        }
    }
}
