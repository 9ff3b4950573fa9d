package unnamed

import io.livekit.android.room.participant.AudioTrackPublishOptions
import livekit.LivekitModels

/** Told each new feature set of a local audio track (watchFeatures); its answer is kept as the latest. */
fun interface FeatureListener {
    fun update(features: Set<LivekitModels.AudioTrackFeature>, config: AudioTrackPublishOptions): Any?
}
