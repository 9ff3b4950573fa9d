package unnamed;

import io.livekit.android.audio.NoAudioHandler;

/**
 * The room's audio handler: the override, else LiveKit's NoAudioHandler (LiveKit's default handler
 * needs an audioswitch build that is not served here).
 */
public final class FlaggedFactory extends WiringNode {
    public final boolean flag;

    public FlaggedFactory(TypedFactory override, ValueProvider audioDeviceModule, int kind, boolean flag) {
        super(kind, override, audioDeviceModule);
        this.flag = flag;
    }

    @Override
    public Object get() {
        Object override = input(0);
        return override != null ? override : new NoAudioHandler();
    }
}
