package unnamed

/**
 * Marks a video call started from this device until applyCall sees it past ringing or connecting
 * with video still off.
 */
class PendingVideoStart {
    var callId: String? = null
}
