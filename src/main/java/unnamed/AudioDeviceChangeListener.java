package unnamed;

import java.util.List;

/** Told of the available audio devices and the selected one after every device update. */
public interface AudioDeviceChangeListener {
    void onAudioDevicesChanged(List<AudioOutputDevice> devices, AudioOutputDevice selectedDevice);
}
