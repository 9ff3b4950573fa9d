package unnamed

import java.util.function.Consumer
import livekit.org.webrtc.MediaConstraints
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.SessionDescription
import io.livekit.android.util.Either

/** One peer connection of the engine (publisher or subscriber) in the copied LiveKit version. */
class PeerTransport(@JvmField val peerConnection: PeerConnection) {
    /** Starts a negotiation with the given offer constraints; set by the engine for the publisher. */
    @JvmField var callback: Consumer<MediaConstraints>? = null

    @JvmField var closed = false

    /** The offer id of the last answer applied with [setRemoteDescription]. */
    @JvmField var answeredOfferId = 0

    /**
     * Applies the remote [description] (the answer to offer [offerId]); Left on success, Right
     * with the error text on failure.
     */
    suspend fun setRemoteDescription(description: SessionDescription, offerId: Int): Either<Unit, String?> {
        val observer = QuaberexBridge()
        peerConnection.setRemoteDescription(observer, description)
        @Suppress("UNCHECKED_CAST")
        val result = observer.awaitSetResult() as Either<Unit, String?>
        if (result is Either.Left) {
            answeredOfferId = offerId
        }
        return result
    }

    /** Closes the peer connection once. */
    suspend fun close() {
        if (closed) {
            return
        }
        closed = true
        peerConnection.close()
    }
}
