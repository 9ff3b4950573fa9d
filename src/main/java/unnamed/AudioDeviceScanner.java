package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

/**
 * audioswitch's device scanner: watches the audio devices while active and finds the preferred
 * ones among the devices the API level's scanner lists.
 */
public abstract class AudioDeviceScanner implements AudioSwitchDelegate {
    public final AudioManager audioManager;
    public final Handler handler;
    private AudioDeviceCallback callback;

    protected AudioDeviceScanner(AudioManager audioManager, Handler handler) {
        this.audioManager = audioManager;
        this.handler = handler;
    }

    /** The system devices a preferred device is looked for among. */
    protected abstract Iterable<AudioDeviceInfo> devices();

    @Override
    public void activate(AudioSwitchSession audioSwitch) {
        callback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] added) {
                audioSwitch.updateDevices();
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
                audioSwitch.updateDevices();
            }
        };
        audioManager.registerAudioDeviceCallback(callback, handler);
    }

    @Override
    public void deactivate() {
        if (callback != null) {
            audioManager.unregisterAudioDeviceCallback(callback);
            callback = null;
        }
    }

    @Override
    public boolean hasDevice(AudioOutputDevice audioDevice) {
        for (AudioDeviceInfo info : devices()) {
            if (matches(audioDevice, info)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a system device is of the preferred device's kind (Bluetooth headset or speaker). */
    static boolean matches(AudioOutputDevice audioDevice, AudioDeviceInfo info) {
        int type = info.getType();
        if (audioDevice instanceof BluetoothHeadsetDevice) {
            return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLE_HEADSET;
        }
        if (audioDevice instanceof SpeakerphoneOption) {
            return type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        }
        return false;
    }
}
