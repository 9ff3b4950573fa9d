package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

/**
 * audioswitch's device scanner for API 31 and later: watches the audio devices while active and
 * finds the preferred ones among the communication devices.
 */
public final class AudioRouteController implements AudioSwitchDelegate {
    public final AudioManager audioManager;
    public final Handler handler;
    public final AudioDeviceListener logger;
    private AudioDeviceCallback callback;

    public AudioRouteController(AudioManager audioManager, Handler handler, AudioDeviceListener logger) {
        this.audioManager = audioManager;
        this.handler = handler;
        this.logger = logger;
    }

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
        for (AudioDeviceInfo info : audioManager.getAvailableCommunicationDevices()) {
            if (LegacyAudioRouteController.matches(audioDevice, info)) {
                return true;
            }
        }
        return false;
    }
}
