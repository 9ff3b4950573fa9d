/*
 * Collects flow values in one of two modes chosen by kind. In kind 0, room events for one call
 * track are sent to a CallCoordinator: longer work is launched on its scope, while flags and
 * status updates happen inline. In any other kind, the collector restarts a latest-value block for
 * each emission. It cancels and joins the previous job before launching the next one, so at most
 * one block runs at a time.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import io.livekit.android.events.RoomEvent
import io.livekit.android.events.RoomEvent.ConnectionQualityChanged
import io.livekit.android.events.RoomEvent.Connected as RoomConnected
import io.livekit.android.events.RoomEvent.Disconnected as RoomDisconnected
import io.livekit.android.events.RoomEvent.ParticipantConnected
import io.livekit.android.events.RoomEvent.ParticipantDisconnected
import io.livekit.android.events.RoomEvent.ParticipantMetadataChanged
import io.livekit.android.events.RoomEvent.ParticipantStateChanged
import io.livekit.android.events.RoomEvent.Reconnected as RoomReconnected
import io.livekit.android.events.RoomEvent.Reconnecting as RoomReconnecting
import io.livekit.android.events.RoomEvent.TrackPublished
import io.livekit.android.events.RoomEvent.TrackSubscribed
import io.livekit.android.events.RoomEvent.TrackUnpublished
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.Track.Kind as TrackKind
import io.livekit.android.room.track.Track.Source as TrackSource

/**
 * The untyped fields change meaning with kind. For kind 0 they are the coordinator, room, track
 * sid and track. Otherwise they are the job reference, launch scope, transform and downstream
 * collector.
 */
class TrackStateCollector(
    val manager: Any?,
    val room: Any?,
    val trackSid: Any?,
    val trackRef: Any?,
    val kind: Int, // 0 handles room events for a call track, any other value restarts the latest-value block
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            val track = trackRef as MediaSession
            val sid = trackSid as String
            val room = this.room as Room
            val manager = this.manager as CallCoordinator
            val event = value as RoomEvent
            // ignore events that are not for the current room and track
            if (manager.room !== room || !CallCoordinator.isCurrentTrack(manager, track, sid)) return

            if (event is RoomReconnecting) {
                // Reconnect handling is launched on the coordinator scope so it does not block
                // this collector.
                manager.scope.launch(block = CoordinatorTask(manager, room, sid, track, null, 2))
            } else if (event is RoomConnected) {
                // joined is set before audio starts, because later TrackPublished events only
                // update the microphone flag once joined is true.
                manager.joined = true
                manager.startAudio(sid, room)
            } else if (event is RoomDisconnected) {
                manager.joined = false
                manager.scope.launch(block = CoordinatorTask(manager, room, sid, track, null, 3))
            } else if (event is TrackPublished) {
                val publication = event.publication
                if (publication is LocalTrackPublication && publication.source == TrackSource.MICROPHONE && manager.joined) {
                    // The flag is the inverse of the local microphone publication's mute state.
                    manager.microphoneLive = !publication.muted
                }
            } else if (event is TrackUnpublished) {
                val publication = event.publication
                if (publication is LocalTrackPublication && publication.source == TrackSource.MICROPHONE) {
                    manager.microphoneLive = false
                    // After clearing the flag, follow-up work is launched as CoordinatorTask kind
                    // 4.
                    manager.scope.launch(block = CoordinatorTask(manager, room, sid, track, null, 4))
                }
            } else if (event is ParticipantMetadataChanged) {
                manager.scope.launch(block = CoordinatorEventTask(manager, room, event, sid, track, null, 0))
            } else if (event is ConnectionQualityChanged) {
                // Quality is compared by its string name, so only values whose toString is exactly
                // POOR or LOST trigger onPoorConnection.
                if (listOf("POOR", "LOST").contains(event.quality.toString())) {
                    manager.onPoorConnection()
                }
            } else if (event is ParticipantStateChanged) {
                manager.scope.launch(block = CoordinatorTask(manager, track, null, room, sid))
            } else if (event is ParticipantConnected) {
                manager.updateStatus()
            } else if (event is ParticipantDisconnected) {
                manager.updateStatus()
            } else if (event is TrackSubscribed) {
                if (event.track.kind == TrackKind.AUDIO) {
                    // Audio starts when forced or when callState has state "active". A null
                    // callState makes the comparison false.
                    if (manager.audioForced || manager.callState?.optString("state") == "active") {
                        manager.startAudio(sid, room)
                        try {
                            // Cancellation is rethrown, but any other sync failure is swallowed.
                            manager.syncAudio(sid, room)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            // a failed sync does not stop the status update
                        }
                    }
                }
                // The status is refreshed for every subscribed track, audio or not.
                manager.updateStatus()
            } else if (event is RoomReconnected) {
                if (manager.audioForced || manager.callState?.optString("state") == "active") {
                    manager.startAudio(sid, room)
                    try {
                        manager.syncAudio(sid, room)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // a failed sync is ignored
                    }
                }
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            val previousJob = this.manager as Ref.ObjectRef<Job?>
            // The previous block is cancelled and joined before the next launch, so an older value
            // can never finish after a newer one starts.
            previousJob.element?.let { job ->
                job.cancel(ChildCancelledException("Child of the scoped flow was cancelled"))
                job.join()
            }
            // UNDISPATCHED runs the new block on the current thread until its first suspension,
            // before emit returns.
            previousJob.element = (this.room as CoroutineScope).launch(
                start = CoroutineStart.UNDISPATCHED,
                block = LatestValueBlock(
                    trackSid as ChannelFlowTransformLatest<*, *>,
                    trackRef as FlowCollector<*>,
                    value,
                    null
                )
            )
        }
    }
}
