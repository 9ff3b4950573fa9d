package unnamed;

/** An audio output the audio switch can route to (audioswitch's AudioDevice in the copied version). */
public abstract class AudioOutputDevice {
}
