package unnamed

import livekit.org.webrtc.SessionDescription
import java.util.function.Consumer

private suspend fun handleRemoteAnswer(
    ctx: CallSession,
    value: Int,
    onRemoteDescriptionSet: Consumer<Boolean>
) {
    // A failure reports false and completes state before rethrowing, so callers still see the
    // error.
    try {
        ctx.factory(value)
        onRemoteDescriptionSet.accept(true)
        ctx.state2.emit(ConnectionState.ACTIVE)
    } catch (error: Exception) {
        onRemoteDescriptionSet.accept(false)
        ctx.state.complete(Unit)
        throw error
    }
}

private suspend fun io.livekit.android.room.a.applyRemoteAnswer(description: SessionDescription, value: Int) {
    // A null y becomes Failure("null"), so it is logged rather than thrown.
    val result = y?.setRemoteDescription(description, value) ?: Failure("null")

    when (result) {
        is Failure -> {
            if (LogLevel.ERROR >= LogConfig.level) {
                Logger.log(LogLevel.ERROR, null, "error setting remote description for answer: ${result.error} ")
            }
        }
        is Success -> {
            val registry = g?.registry
            if (registry != null && registry.enabled) {
                // Only VideoSource entries with non-null items are updated.
                for (entry in registry.entries()) {
                    (entry.value as? VideoSource)?.let { source -> source.items?.let(source::update) }
                }
            }
        }
    }
}
