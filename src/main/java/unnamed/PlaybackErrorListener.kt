package unnamed

import android.media.MediaPlayer

/** Ends the preview when its player fails, if that player is still the current one. */
class PlaybackErrorListener(
    private val owner: VoiceRecorder,
    private val player: MediaPlayer,
) : MediaPlayer.OnErrorListener {
    override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (owner.player === player) owner.reset()
        // Handled here, so the completion listener is not called as well.
        return true
    }
}
