package unnamed;

/**
 * Tracks audio devices on behalf of an {@link AudioSwitchSession}.
 */
public interface AudioSwitchDelegate {

	/** Called when the audio switch session is started.
	 * @param audioSwitch the session that is starting */
	void activate(AudioSwitchSession audioSwitch);

	/** Called when the audio switch session is stopped. */
	void deactivate();

	/** @param audioDevice the audio device to look for
	 * @return whether the audio device is available. */
	boolean hasDevice(AudioOutputDevice audioDevice);

}
