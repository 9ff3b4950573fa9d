package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Hands each collected room state value to the room's listeners, tagged with [kind]. */
class RoomStateCollector(
    private val room: RoomSession,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        for (listener in room.listeners.toList()) {
            listener.onRoomState(kind, value)
        }
    }
}
