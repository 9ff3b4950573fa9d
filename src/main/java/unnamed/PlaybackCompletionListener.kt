package unnamed

import android.media.MediaPlayer

/** Ends the preview once it has played to the end, if that player is still the current one. */
class PlaybackCompletionListener(
    private val owner: VoiceRecorder,
    private val player: MediaPlayer,
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        if (owner.player === player) owner.reset()
    }
}
