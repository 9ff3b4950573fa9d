package unnamed

import io.livekit.android.audio.AudioHandler
import io.livekit.android.webrtc.DataChannelManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import io.livekit.android.room.ConnectionState
import kotlinx.coroutines.sync.Mutex
import livekit.org.webrtc.DataChannel
import livekit.org.webrtc.MediaConstraints
import io.livekit.android.RoomOptions
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import livekit.LivekitModels
import livekit.LivekitRtc

/**
 * The library copies' RTC engine (LiveKit's RTCEngine in the copied version): the publisher and
 * subscriber transports with their observers, the data channels and the locks that guard closing
 * and negotiation.
 */
class RtcEngine(
    @JvmField val client: Any?,
    @JvmField val options: RoomOptions,
    @JvmField val ioDispatcher: CoroutineDispatcher,
    @JvmField val connectivityMonitor: ConnectivityMonitor,
    @JvmField val shared: Any?,
    @JvmField val audioHandler: AudioHandler,
    @JvmField val listener: Any?,
) {
    /** Guards opening and closing of the resources below. */
    @JvmField val configurationLock = Mutex()

    /** Held while the publisher negotiates. */
    @JvmField val negotiatePublisherMutex = Mutex()

    /** Observers of the publisher and subscriber connections. */
    @JvmField val publisherObserver = PublisherObserver()
    @JvmField val subscriberObserver = SubscriberObserver()

    /** Publisher and subscriber transports. */
    @JvmField var publisher: PeerTransport? = null
    @JvmField var subscriber: PeerTransport? = null

    /** Reliable and lossy data channels of the publisher, with their managers. */
    @JvmField var reliableDataChannel: DataChannel? = null
    @JvmField var lossyDataChannel: DataChannel? = null
    @JvmField var reliableDataChannelManager: DataChannelManager? = null
    @JvmField var lossyDataChannelManager: DataChannelManager? = null

    /** The job that watches the reliable channel's buffered amount. */
    @JvmField var bufferedAmountJob: Job? = null

    /** The data stream connection of this engine. */
    @JvmField val streamConnection = StreamConnection()

    /** The engine's connection state; the room follows it (EngineTask kind 4). */
    @JvmField val connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)

    /** Whether the subscriber is the primary connection. */
    @JvmField var isSubscriberPrimary = false

    /** The video sources whose pending settings are applied once an answer is set. */
    @JvmField var videoSources: EngineVideoSources? = null

    @JvmField var closed = false

    /**
     * Closes the engine once: releases the transports and data channels (RoomCleanupCoroutine)
     * and ends in DISCONNECTED. [reason] is what the signal connection would be closed with.
     */
    fun close(reason: String) {
        if (closed) {
            return
        }
        closed = true
        runBlocking { RoomCleanupCoroutine(this@RtcEngine) }
        connectionState.value = ConnectionState.DISCONNECTED
    }

    /** Requests for the signal connection, in order; the signal client sends them to the server. */
    @JvmField val signalRequests = Channel<LivekitRtc.SignalRequest>(Channel.UNLIMITED)

    /** Publications waiting for the server's TrackInfo, by track cid. */
    private val pendingTracks = ConcurrentHashMap<String, CancellableContinuation<LivekitModels.TrackInfo>>()

    /**
     * Asks the server to publish the track [cid] and waits (at most 20 s) for its TrackInfo.
     * A track already waiting is refused.
     */
    suspend fun addTrack(
        cid: String,
        name: String,
        kind: LivekitModels.TrackType,
        stream: String?,
        builder: LivekitRtc.AddTrackRequest.Builder,
    ): LivekitModels.TrackInfo {
        if (pendingTracks[cid] != null) {
            throw IllegalStateException("Track with same ID $cid has already been published!")
        }
        return withTimeout(20_000L) {
            suspendCancellableCoroutine { continuation ->
                pendingTracks[cid] = continuation
                continuation.invokeOnCancellation { pendingTracks.remove(cid) }
                builder.setCid(cid).setName(name).setType(kind)
                if (stream != null) {
                    builder.setStream(stream)
                }
                signalRequests.trySend(LivekitRtc.SignalRequest.newBuilder().setAddTrack(builder).build())
            }
        }
    }

    /** addTrack in the form compiled callers use: [continuation] gets the TrackInfo; returns it or COROUTINE_SUSPENDED. */
    fun addTrackWithContinuation(
        cid: String,
        name: String,
        kind: LivekitModels.TrackType,
        stream: String?,
        builder: LivekitRtc.AddTrackRequest.Builder,
        continuation: Any?,
    ): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = continuation as Continuation<LivekitModels.TrackInfo>
        return (suspend { addTrack(cid, name, kind, stream, builder) }).startCoroutineUninterceptedOrReturn(completion)
    }

    /** The server published track [cid]: its addTrack returns [info]. */
    fun onTrackPublished(cid: String, info: LivekitModels.TrackInfo) {
        pendingTracks.remove(cid)?.resume(info)
    }

    /** Sends the encoded data packet [packet] on the reliable data channel. */
    fun sendData(packet: ByteArray) {
        val channel = reliableDataChannel ?: throw IllegalStateException("reliable data channel not established")
        channel.send(DataChannel.Buffer(ByteBuffer.wrap(packet), true))
    }

    /** Suspends until the data channel of [kind] holds at most 2 MiB unsent. */
    suspend fun waitForBufferStatusLow(kind: LivekitModels.DataPacket.Kind) {
        val manager = if (kind == LivekitModels.DataPacket.Kind.RELIABLE) reliableDataChannelManager else lossyDataChannelManager
        manager?.waitForBufferedAmountLow(2L * 1024 * 1024)
    }

    /** sendData as LiveKit's engine answers it: the packet sent, or the failure, as a Result. */
    fun sendDataPacket(packet: LivekitModels.DataPacket): Result<Unit> = runCatching { sendData(packet.toByteArray()) }

    /** The publisher's offer constraints: the publisher only sends, it receives no media. */
    fun getPublisherOfferConstraints(): MediaConstraints {
        val constraints = MediaConstraints()
        constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
        constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
        return constraints
    }
}
