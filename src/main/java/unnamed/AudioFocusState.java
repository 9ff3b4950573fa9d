package unnamed;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * audioswitch's AudioDeviceManager: the audio settings an AudioSwitchSession applies, the state it
 * saves on activation and restores on deactivation, and the focus request it holds.
 */
public final class AudioFocusState {
    public final Context context;
    public final AudioDeviceListener logger;
    public final AudioManager audioManager;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public int audioMode = AudioManager.MODE_IN_COMMUNICATION;
    public int focusMode = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    public int streamType = AudioManager.STREAM_VOICE_CALL;
    public int usageType = android.media.AudioAttributes.USAGE_VOICE_COMMUNICATION;
    public int savedMode;
    public boolean savedMicrophoneMute;
    public boolean savedSpeakerphoneOn;
    public AudioFocusRequest focusRequest;

    public AudioFocusState(Context context, AudioDeviceListener logger, AudioManager audioManager,
                           AudioManager.OnAudioFocusChangeListener focusListener) {
        this.context = context;
        this.logger = logger;
        this.audioManager = audioManager;
        this.focusListener = focusListener;
    }
}
