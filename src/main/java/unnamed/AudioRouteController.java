package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

/** audioswitch's device scanner for API 31 and later: looks among the communication devices. */
public final class AudioRouteController extends AudioDeviceScanner {
    public final AudioDeviceListener logger;

    public AudioRouteController(AudioManager audioManager, Handler handler, AudioDeviceListener logger) {
        super(audioManager, handler);
        this.logger = logger;
    }

    @Override
    protected Iterable<AudioDeviceInfo> devices() {
        return audioManager.getAvailableCommunicationDevices();
    }
}
