/*
 * Runs a call connection's answer handler and applies a remote answer description to an RtcEngine
 * publisher. handleRemoteAnswer reports true to the consumer and emits ACTIVE on success; on any
 * exception it reports false, completes the disconnected signal and rethrows. applyRemoteAnswer
 * logs a Failure result and, on Success, refreshes pending video sources.
 */
package unnamed

import io.livekit.android.util.Either.Left as Success
import io.livekit.android.util.Either.Right as Failure
import io.livekit.android.util.LKLog
import io.livekit.android.util.LoggingLevel
import livekit.org.webrtc.SessionDescription
import java.util.function.Consumer

suspend fun handleRemoteAnswer(
    ctx: CallConnection,
    value: Int,
    onRemoteDescriptionSet: Consumer<Boolean>
) {
    try {
        ctx.answerHandler(value)
        onRemoteDescriptionSet.accept(true)
        ctx.remote.emit(TelecomCallState.ACTIVE)
    } catch (error: Exception) {
        onRemoteDescriptionSet.accept(false)
        // Disconnection is signalled before rethrowing, so the caller still receives the original
        // exception.
        ctx.disconnected.complete(Unit)
        throw error
    }
}

private suspend fun RtcEngine.applyRemoteAnswer(description: SessionDescription, value: Int) {
    // A null publisher becomes Failure("null"), so it is logged rather than thrown.
    val result = publisher?.setRemoteDescription(description, value) ?: Failure("null")

    when (result) {
        is Failure -> {
            if (LoggingLevel.ERROR >= LKLog.loggingLevel) {
                LKLog.logger?.log(LoggingLevel.ERROR, null, "error setting remote description for answer: ${result.value} ")
            }
        }
        is Success -> {
            val registry = videoSources?.registry
            if (registry != null && registry.enabled) {
                // Each PendingVideoSource with non-null items is updated with those items, and
                // other entries are skipped.
                for (entry in registry.entries()) {
                    (entry.value as? PendingVideoSource)?.let { source -> source.items?.let(source::update) }
                }
            }
        }
    }
}
