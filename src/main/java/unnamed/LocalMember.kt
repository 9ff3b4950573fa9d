package unnamed

import io.livekit.android.room.participant.TrackPublishOptions
import io.livekit.android.room.track.Track
import livekit.LivekitModels
import livekit.LivekitRtc

/**
 * The library copy's local participant (RoomConnectCoroutine variants 2 and 3): the engine it
 * publishes through.
 */
class LocalMember(@JvmField val engine: RtcEngine) {
    companion object {
        /**
         * Publishes the track described by [request] under [name] and [source]: the request is
         * completed and sent through the engine; answers the engine's result, or
         * COROUTINE_SUSPENDED until it resumes [continuation].
         */
        @JvmStatic
        fun publish(
            member: LocalMember,
            name: String,
            source: Track.Source,
            options: TrackPublishOptions,
            request: LivekitRtc.AddTrackRequest.Builder,
            continuation: Any?,
        ): Any? {
            request.name = name
            request.source = when (source) {
                Track.Source.CAMERA -> LivekitModels.TrackSource.CAMERA
                Track.Source.MICROPHONE -> LivekitModels.TrackSource.MICROPHONE
                Track.Source.SCREEN_SHARE -> LivekitModels.TrackSource.SCREEN_SHARE
                else -> LivekitModels.TrackSource.UNKNOWN
            }
            return member.engine.addTrackWithContinuation(request.cid, name, request.type, options.stream, request, continuation)
        }
    }
}
