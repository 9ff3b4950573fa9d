/*
 * Holds the audio routing settings and the two lazily created listeners that an audio switch
 * session is built from, plus the session once there is one.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;

import java.util.Arrays;

import kotlin.Lazy;

/**
 * LiveKit's AudioSwitchHandler: its settings, listeners (created on first use) and the running
 * AudioSwitchSession. The preferred devices, most preferred first: a Bluetooth headset, then the
 * speaker.
 */
public final class AudioSwitchManager {
    /**
     * A static field shared by every manager; the list order is the preference order, so a session
     * picks a Bluetooth headset over the speaker when both are present.
     */
    public static final LazyValue preferredDevices = new LazyValue(
            () -> Arrays.asList(new BluetoothHeadsetDevice("Bluetooth"), new SpeakerphoneOption()));

    public final Context context;
    public final Lazy<AudioManager.OnAudioFocusChangeListener> focusListener;
    public final Lazy<AudioDeviceChangeListener> deviceChangeListener;
    public boolean routingEnabled;
    public int audioMode = AudioManager.MODE_IN_COMMUNICATION;
    /**
     * Unlike AudioFocusState, whose default is the transient gain, this defaults to full
     * AUDIOFOCUS_GAIN.
     */
    public int focusMode = AudioManager.AUDIOFOCUS_GAIN;
    public int streamType = AudioManager.STREAM_VOICE_CALL;
    public int usageType = AudioAttributes.USAGE_VOICE_COMMUNICATION;
    public AudioSwitchSession audioSwitch;

    public AudioSwitchManager(Context context, Lazy<AudioManager.OnAudioFocusChangeListener> focusListener,
                              Lazy<AudioDeviceChangeListener> deviceChangeListener) {
        this.context = context;
        this.focusListener = focusListener;
        this.deviceChangeListener = deviceChangeListener;
    }
}
