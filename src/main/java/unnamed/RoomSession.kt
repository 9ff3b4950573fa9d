package unnamed

import io.livekit.android.room.ConnectionState
import io.livekit.android.room.RegionUrlProvider
import io.livekit.android.events.BroadcastEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The library copies' room (LiveKit's Room in the copied version, built by RoomFactory): its
 * engine, connection state and the state flows that it watches while connected.
 */
class RoomSession(
    @JvmField val engine: RtcEngine,
) {
    /** Set when the room was created by RoomFactory and its wiring finished. */
    @JvmField var initialized = false

    /** True from connect until disconnect. */
    @JvmField var active = false

    /** Fetches the region settings of LiveKit Cloud; null when the server is not a cloud server. */
    @JvmField var regionUrlProvider: RegionUrlProvider? = null

    /** States of the local and the remote participants; collected while the room is connected. */
    @JvmField val localState = ParticipantState()
    @JvmField val remoteState = ParticipantState()

    /** Listeners told of every state value collected from [localState] (kind 1) and [remoteState] (kind 2). */
    @JvmField val listeners: MutableList<RoomStateListener> = ArrayList()

    private val state = MutableStateFlow(ConnectionState.DISCONNECTED)

    /** Held while the room connects or disconnects (RoomConnectCoroutine variant 4). */
    @JvmField val stateMutex = AsyncLock()

    /** The network watcher of the room, stopped on disconnect. */
    val monitor: ConnectivityMonitor
        get() = engine.connectivityMonitor

    /** The room's events; a disconnect posts DisconnectedEvent on it. */
    @JvmField val eventBus = BroadcastEventBus<Any>()

    /** The room's scope while it is connected; cancelled once the disconnect is delivered. */
    @JvmField var coroutineScope: CoroutineScope? = null

    /** Drops the participants' state of the closed connection. */
    fun cleanup() {
        localState.store.flow.value = null
        remoteState.store.flow.value = null
    }

    fun currentState(): ConnectionState = state.value

    fun updateState(newState: ConnectionState) {
        state.value = newState
    }
}
