package unnamed

import livekit.org.webrtc.RTCStatsCollectorCallback

/**
 * One stats sample of a call's media path: kind 0 reads the publisher transport, any other kind
 * the subscriber transport. The summary is recorded only while the room and session are still
 * the call's and diagnostics are configured.
 */
class WatcherTask(
    private val watcher: CallController,
    private val room: Room,
    private val callId: String,
    private val session: MediaSession,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val direction = if (kind == 0) "publisher" else "subscriber"
        val callback = RTCStatsCollectorCallback { report ->
            if (watcher.mediaConfig != null && CallController.isActiveReadiness(watcher, room, session, callId)) {
                CallDiagnostics.record(watcher.context, callId) { WanStatsTask(1, report, direction).call() }
            }
        }
        if (kind == 0) {
            room.getPublisherRTCStats(callback)
        } else {
            room.getSubscriberRTCStats(callback)
        }
    }
}
