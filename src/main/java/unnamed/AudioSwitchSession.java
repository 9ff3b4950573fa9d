package unnamed;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio switch of the library copies (audioswitch's AbstractAudioSwitch): started and stopped
 * by DispatchTask kinds 0 and 1, it asks its device scanner ([deviceManager]) which of the
 * preferred devices are present, selects one and reports them to [deviceChangeListener].
 * [apiVariant] 1 routes through AudioManager's communication device (API 31+), 0 the legacy way.
 */
public final class AudioSwitchSession {
    public final Context context;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public final AudioSwitchDelegate deviceManager;
    public final AudioDeviceListener logger;
    /** The devices in order of preference. */
    public final List<AudioOutputDevice> preferredDevices;
    public final AudioFocusState focusState;
    public final int apiVariant;

    public AudioSwitchState state = AudioSwitchState.STOPPED;
    public boolean routingEnabled;
    public AudioDeviceChangeListener deviceChangeListener;
    /** The device the user chose, kept while it stays available. */
    public AudioOutputDevice userSelectedDevice;
    public AudioOutputDevice selectedDevice;
    public final List<AudioOutputDevice> availableDevices = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AudioSwitchSession(Context context, AudioManager.OnAudioFocusChangeListener focusListener,
                              AudioSwitchDelegate deviceManager, AudioDeviceListener logger, List preferredDevices,
                              AudioFocusState focusState, int apiVariant) {
        this.context = context;
        this.focusListener = focusListener;
        this.deviceManager = deviceManager;
        this.logger = logger;
        this.preferredDevices = preferredDevices;
        this.focusState = focusState;
        this.apiVariant = apiVariant;
    }

    /**
     * Rebuilds the available devices in order of preference, keeps the user's choice if it is
     * still there (else the most preferred device) and reports the result.
     */
    public void updateDevices() {
        availableDevices.clear();
        for (AudioOutputDevice device : preferredDevices) {
            if (deviceManager.hasDevice(device)) {
                availableDevices.add(device);
            }
        }
        if (userSelectedDevice != null && !availableDevices.contains(userSelectedDevice)) {
            userSelectedDevice = null;
        }
        if (userSelectedDevice != null) {
            selectedDevice = userSelectedDevice;
        } else {
            selectedDevice = availableDevices.isEmpty() ? null : availableDevices.get(0);
        }
        AudioDeviceChangeListener listener = deviceChangeListener;
        if (listener != null) {
            listener.onAudioDevicesChanged(new ArrayList<>(availableDevices), selectedDevice);
        }
    }
}
