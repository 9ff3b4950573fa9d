/*
 * Supplies AudioDeviceScanner with its candidate devices, taken from AudioManager.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

import java.util.Arrays;

/** audioswitch's device scanner before API 31: looks among the output devices. */
public final class LegacyAudioRouteController extends AudioDeviceScanner {
    public LegacyAudioRouteController(AudioManager audioManager, Handler handler) {
        super(audioManager, handler);
    }

    @Override
    protected Iterable<AudioDeviceInfo> devices() {
        // Only output devices are listed, so inputs such as a microphone are left out.
        return Arrays.asList(audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS));
    }
}
