package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Hands a newly opened stream to its topic's handler, in the engine's scope; [kind] 1 for a text
 * stream, 0 for a byte stream. The handler takes over the reader.
 */
class StreamDispatchTask(
    private val handler: StreamHandler,
    private val info: Any,
    private val engine: StreamEngine,
    private val reader: AutoCloseable,
    private val sender: String,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        handler.onStream(StreamReceiver(info, reader), sender)
        return Unit
    }
}
