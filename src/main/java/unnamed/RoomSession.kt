package unnamed

import android.content.Context
import io.livekit.android.audio.AudioHandler
import io.livekit.android.room.ConnectionState
import kotlinx.coroutines.CoroutineDispatcher
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.audio.JavaAudioDeviceModule
import io.livekit.android.room.RegionUrlProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The library copies' room (LiveKit's Room in the copied version, built by RoomFactory): its
 * engine, connection state and the state flows that it watches while connected.
 */
class RoomSession(
    @JvmField val context: Context,
    @JvmField val engine: RtcEngine,
    @JvmField val eglBase: EglBase,
    @JvmField val localParticipantFactory: ValueProvider,
    @JvmField val sharedScope: SharedScope,
    @JvmField val defaultDispatcher: CoroutineDispatcher,
    @JvmField val ioDispatcher: CoroutineDispatcher,
    @JvmField val deviceManager: DeviceManager,
    @JvmField val sharedContext: SharedContext,
    @JvmField val e2eeManagerFactory: ValueProvider,
    @JvmField val mediaSettings: MediaSettings,
    @JvmField val audioConfig: AudioConfig,
    @JvmField val objectsFactory: ValueProvider,
    @JvmField val connectivityMonitor: ConnectivityMonitor,
    @JvmField val audioDeviceModule: JavaAudioDeviceModule,
    @JvmField val regionUrlProviderFactory: ValueProvider,
    @JvmField val connectionWarmerFactory: ValueProvider,
    @JvmField val audioHandler: AudioHandler,
    @JvmField val serviceHandleFactory: ValueProvider,
    @JvmField val serviceHandle: ServiceHandle,
    @JvmField val stateListener: RoomStateListener,
    @JvmField val primaryService: PrimaryRoomService,
    @JvmField val secondaryService: SecondaryRoomService,
    @JvmField val remoteParticipantFactory: ValueProvider,
) {
    /** The room's session; active from connect to disconnect. */
    @JvmField val session = SessionState()

    /** The handler RoomFactory attaches. */
    @JvmField var errorHandler: ErrorHandler? = null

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
        get() = connectivityMonitor

    /** The room's events; a disconnect posts DisconnectedEvent on it. */
    @JvmField val eventBus = RoomEventBus()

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

    companion object {
        /** The error a frame stream fails with for [e] (streamFrames): code 1, any failure but cancellation. */
        @JvmStatic
        fun toStreamError(e: Exception): StreamError = StreamError(1, e)
    }
}
