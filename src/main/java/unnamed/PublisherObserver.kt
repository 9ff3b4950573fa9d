package unnamed

import livekit.org.webrtc.PeerConnection

/** Observer of the publisher connection; [delegate] hears its connection state changes. */
class PublisherObserver {
    @JvmField var delegate: ((PeerConnection.PeerConnectionState) -> Unit)? = null
}
