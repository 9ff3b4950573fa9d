package unnamed

import android.media.AudioManager

/**
 * Ends the recording or preview that asked for audio focus when another app takes the focus,
 * unless a reset since then has moved the recorder on to other work.
 */
class FocusChangeListener(
    private val recorder: VoiceRecorder,
    private val generation: Long,
) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) &&
            recorder.generation == generation
        ) {
            recorder.reset()
        }
    }
}
