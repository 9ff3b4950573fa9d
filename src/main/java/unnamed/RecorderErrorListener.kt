package unnamed

import android.media.MediaRecorder

/** Ends the recording when its recorder fails, if that recorder is still the current one. */
class RecorderErrorListener(
    private val owner: VoiceRecorder,
    private val recorder: MediaRecorder,
) : MediaRecorder.OnErrorListener {
    override fun onError(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
        if (owner.recorder === recorder) owner.reset()
    }
}
