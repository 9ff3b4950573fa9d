package unnamed

import livekit.org.webrtc.PeerConnection

/** Observer of the subscriber connection; [listener] hears its connection state changes. */
class SubscriberObserver {
    @JvmField var listener: ((PeerConnection.PeerConnectionState) -> Unit)? = null
}
