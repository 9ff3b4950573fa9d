package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend blocks that run on the room's engine, picked by [kind]: 0 and 1 run a watcher task
 * ([first] the engine, [second] the task), 4 keeps the room ([first]) in its engine's ([second])
 * connection state.
 */
class EngineTask(
    private val first: Any?,
    private val second: Any?,
    private val completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            // The watcher task (MEDIA's WatcherTask) reads its room's stats itself.
            0, 1 -> (second as Runnable).run()
            // The room follows the engine's connection state for as long as the scope runs.
            4 -> (second as RtcEngine).connectionState.collect { (first as RoomSession).updateState(it) }
        }
        return Unit
    }
}
