package unnamed

import android.os.Handler
import android.os.Looper
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The call's video: the local camera track with the room it is published in, which video request
 * owns the camera, and the video views that show it.
 */
class VideoSession(private val controller: CallController) : TrackState() {
    var videoTrack: LocalVideoTrack?
        get() = track
        set(value) {
            track = value
        }
    var videoRoom: Room? = null

    /** The views on screen; each adds itself when created and removes itself on release. */
    val views = LinkedHashSet<CallVideoView>()

    val ownership = Ownership()

    private var owner: Pair<String, String>? = null
    private var cameraOn = false
    private val startLock = Mutex()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The camera belongs to one video request of one call. Only the owner keeps it running when
     * the server's video state changes.
     */
    inner class Ownership {
        fun claim(callId: String, requestId: String) {
            owner = callId to requestId
        }

        fun owns(callId: String, requestId: String?): Boolean {
            return requestId != null && owner == (callId to requestId)
        }
    }

    fun isCameraOn(): Boolean = cameraOn && videoTrack != null

    override fun isEnabled(): Boolean = isCameraOn()

    /**
     * Turns the camera on in the current room: a stopped track is restarted, otherwise a camera
     * track is created and published. Starts are serialized, so two starts never publish two
     * tracks. Before the media is connected nothing starts; the owner's next state update
     * (applyCall) starts it again.
     */
    suspend fun startCamera() {
        startLock.withLock {
            val room = controller.room ?: return
            if (room.state != io.livekit.android.room.Room.State.CONNECTED) return
            var track = videoTrack
            if (track != null && videoRoom !== room) {
                // A track of an earlier room can't be used in this one.
                dropTrack()
                track = null
            }
            if (track == null) {
                val participant = room.localParticipant
                val created = participant.createVideoTrack()
                videoTrack = created
                videoRoom = room
                created.startCapture()
                val published = try {
                    participant.publishVideoTrack(created)
                } catch (e: Exception) {
                    if (videoTrack === created) dropTrack() else created.dispose()
                    throw e
                }
                // A stop or disconnect during the publish has already dropped the track.
                if (videoTrack !== created) {
                    participant.unpublishTrack(created)
                    created.dispose()
                    return
                }
                if (!published) {
                    dropTrack()
                    error("Camera publication failed")
                }
                track = created
            } else {
                track.startCapture()
                (room.localParticipant.getTrackPublication(Track.Source.CAMERA) as? LocalTrackPublication)?.muted = false
            }
            track.enabled = true
            cameraOn = true
        }
        refresh()
    }

    /**
     * Turns the camera off. With [unpublish] the track leaves the room and the camera's
     * ownership ends; without it the track stays published, muted, so the camera can come back.
     */
    fun stopCamera(unpublish: Boolean) {
        cameraOn = false
        if (unpublish) {
            owner = null
            dropTrack()
        } else {
            val track = videoTrack
            if (track != null) {
                track.stopCapture()
                track.enabled = false
                (videoRoom?.localParticipant?.getTrackPublication(Track.Source.CAMERA) as? LocalTrackPublication)?.muted = true
            }
        }
        refresh()
    }

    private fun dropTrack() {
        val track = videoTrack ?: return
        val room = videoRoom
        videoTrack = null
        videoRoom = null
        cameraOn = false
        // Unpublishing stops the track; a track in no room is stopped here.
        if (room != null) room.localParticipant.unpublishTrack(track) else track.stop()
        track.dispose()
    }

    /**
     * The remote video to show: the first subscribed, unmuted remote video track.
     */
    override fun enabledTrack(): VideoTrack? {
        val room = controller.room ?: return null
        for (participant in room.remoteParticipants.values) {
            for (publication in participant.trackPublications.values) {
                val track = publication.track
                if (publication.kind == Track.Kind.VIDEO && publication.subscribed && !publication.muted && track is VideoTrack) {
                    return track
                }
            }
        }
        return null
    }

    /**
     * Brings every view up to date with the tracks and the call state, on the main thread.
     */
    fun refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (view in views.toList()) {
                view.update()
            }
        } else {
            mainHandler.post { refresh() }
        }
    }
}
