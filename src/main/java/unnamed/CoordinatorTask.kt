package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Work that TrackStateCollector launches on the call controller's scope for a room event of one
 * media session: 1 runs the 5-second stats watch (RoomConnectCoroutine variant 1), 2 handles a
 * reconnect, 3 fails the call on a disconnect of the current session, 4 publishes the microphone
 * again after it was unpublished.
 */
class CoordinatorTask private constructor(
    private val manager: CallController,
    private val room: Room,
    private val sid: String,
    private val track: MediaSession,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    constructor(manager: CallController, room: Room, sid: String, track: MediaSession, completion: Resumable?, kind: Int) :
        this(manager, room, sid, track, kind)

    /** The stats watch of [track] in [room]. */
    constructor(manager: CallController, track: MediaSession, completion: Resumable?, room: Room, sid: String) :
        this(manager, room, sid, track, 1)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                RoomConnectCoroutine(manager, track, null, room, sid).invoke(scope, continuation)
            }
            2 -> manager.onRoomReconnecting(sid, room)
            3 -> if (CallController.isActiveReadiness(manager, room, track, sid)) {
                manager.failCall(sid)
            }
            else -> manager.publishMicrophone(sid)
        }
    }
}
