/*
 * Records short voice clips and plays previews for a native channel, holding at most one recorder,
 * player, focus request and temp file at a time. init installs a CallbackHandler on the channel.
 * startRecording, stopRecording and playPreview each pass through reset, which tears everything
 * down and increments generation. Clips are capped at 60 s and 512 KiB, and a finished clip comes
 * back as JSON with its duration and Base64 bytes.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.json.JSONObject

class VoiceRecorder(
    binding: PluginMessenger,
    val context: Context,
    val session: CallSession,
    val permissions: PermissionRequester,
) {
    val channel = NativeChannel(binding, "dev.quaberex/voice")
    val job = SupervisorJob()
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and
     * Main.immediate runs them on the main thread.
     */
    val scope = CoroutineScope(job + Dispatchers.Main.immediate)
    val handler = Handler(Looper.getMainLooper())
    val audioManager = context.getSystemService(AudioManager::class.java)!!
    val stopRunnable = DispatchTask(2, this)
    var recorder: MediaRecorder? = null
    var player: MediaPlayer? = null
    var focusRequest: AudioFocusRequest? = null
    var outputFile: File? = null
    /**
     * Each reset increments generation, and FocusChangeListener is built with the value current at
     * focus time.
     */
    var generation = 0L
    var recording = false

    init {
        channel.setHandler(CallbackHandler(3, this))
    }

    fun requestFocus() {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setOnAudioFocusChangeListener(FocusChangeListener(this, generation), handler)
            .build()
        // Focus that is not granted throws IllegalStateException, and focusRequest is stored only
        // after a grant, so reset abandons only granted requests.
        check(audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        focusRequest = request
    }

    fun canRecord(): Boolean {
        // Passes only when authenticated, when there is no current call or its state is "ended",
        // and when callService is null.
        return session.api.isAuthenticated() &&
            listOf(null, "ended").contains(session.currentCall?.optString("state")) &&
            session.callService == null
    }

    suspend fun startRecording() {
        check(canRecord())
        reset()
        val currentGeneration = generation

        val access = permissions.request(Manifest.permission.RECORD_AUDIO)
        // The permission request suspends, so a reset or a call starting meanwhile fails this
        // check: the generation snapshot no longer matches, or canRecord turns false.
        check(access && currentGeneration == generation && canRecord())
        try {
            requestFocus()
            val file = File.createTempFile("quaberex-voice-", ".m4a", context.cacheDir)
            outputFile = file
            // API 31 and newer use the Context constructor; older versions use the deprecated
            // no-argument one.
            val createdRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            recorder = createdRecorder
            createdRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            createdRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            createdRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // Mono AAC at 48 000 bit/s fills about 360 000 bytes in 60 s, under the 524 288-byte
            // file cap set below.
            createdRecorder.setAudioSamplingRate(24000)
            createdRecorder.setAudioEncodingBitRate(48000)
            createdRecorder.setAudioChannels(1)
            createdRecorder.setMaxDuration(60_000)
            createdRecorder.setMaxFileSize(512 * 1024L)
            createdRecorder.setOutputFile(file.absolutePath)
            createdRecorder.setOnErrorListener(RecorderErrorListener(this, createdRecorder))
            createdRecorder.prepare()
            createdRecorder.start()
            recording = true
            // stopRunnable is posted at 59 s, one second before the recorder's own 60 000 ms
            // limit.
            handler.postDelayed(stopRunnable, 59_000L)
        } catch (exception: Exception) {
            // Any setup failure deletes the temp file, abandons focus and releases the recorder
            // before rethrowing.
            reset()
            throw exception
        }
    }

    fun reset() {
        generation += 1L
        recording = false
        handler.removeCallbacks(stopRunnable)
        try {
            stopRecorder()
        } catch (exception: Exception) {
            // Best effort: the recorder is released regardless.
        }
        player?.release()
        player = null
        focusRequest?.let(audioManager::abandonAudioFocusRequest)
        focusRequest = null
        outputFile?.delete()
        outputFile = null
    }

    fun stopRecorder() {
        handler.removeCallbacks(stopRunnable)
        // The field is cleared before stop, so a throwing stop never leaves a released recorder in
        // place.
        val active = recorder ?: return
        recorder = null

        try {
            // stop can throw, for example when no audio was captured, but the finally block still
            // releases the recorder and abandons focus.
            active.stop()
        } finally {
            active.release()
            focusRequest?.let(audioManager::abandonAudioFocusRequest)
            focusRequest = null
        }
    }

    fun stopRecording(): String {
        check(canRecord() && recording)
        // Throws if no recording file exists, and the outer finally still resets.
        val file = requireNotNull(outputFile)
        return try {
            stopRecorder()
            val size = file.length()
            // An empty or oversized file fails here, and reset then deletes it.
            check(size in 1..512 * 1024L)

            val retriever = MediaMetadataRetriever()
            val durationMs = try {
                retriever.setDataSource(file.absolutePath)
                // Missing duration metadata throws from requireNotNull, and a non-numeric value
                // throws from toInt.
                requireNotNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).toInt()
            } finally {
                retriever.release()
            }
            check(durationMs in 1..60_000)
            JSONObject()
                .put("durationMs", durationMs)
                .put("data", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                .toString()
        } finally {
            // reset always deletes the temp file, so the returned Base64 string is the only copy
            // of the clip.
            reset()
        }
    }

    fun playPreview(data: String) {
        // 699 052 is the Base64 length of 512 KiB.
        check(canRecord() && !recording && data.length <= 699_052)
        reset()

        try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            // Decoded audio must be 1 to 524 288 bytes.
            check(bytes.size in 1..512 * 1024)
            val file = File.createTempFile("quaberex-voice-preview-", ".m4a", context.cacheDir)
            outputFile = file
            file.outputStream().use { it.write(bytes) }
            requestFocus()
            val mediaPlayer = MediaPlayer()
            player = mediaPlayer
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            mediaPlayer.setDataSource(file.absolutePath)
            mediaPlayer.setOnCompletionListener(PlaybackCompletionListener(this, mediaPlayer))
            mediaPlayer.setOnErrorListener(PlaybackErrorListener(this, mediaPlayer))
            mediaPlayer.prepare()
            // After prepare, the duration must be 1 to 60 000 ms, and anything else is reset by
            // the catch below.
            check(mediaPlayer.duration in 1..60_000)
            mediaPlayer.start()
        } catch (exception: Exception) {
            reset()
            throw exception
        }
    }
}
