package unnamed

import io.livekit.android.events.RoomEvent
import kotlinx.coroutines.CoroutineScope

/**
 * A participant of the call's room changed (TrackStateCollector kind 0): while [track] is still
 * the current session of the call in [room], the call state is published again.
 */
class CoordinatorEventTask(
    private val manager: CallController,
    private val room: Room,
    private val event: RoomEvent,
    private val sid: String,
    private val track: MediaSession,
    private val completion: Resumable?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (manager.room === room && CallController.isActiveSession(manager, track, sid)) {
            manager.publishState()
        }
    }
}
