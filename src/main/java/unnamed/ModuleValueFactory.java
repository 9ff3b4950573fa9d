package unnamed;

import io.livekit.android.dagger.OverridesModule;

/**
 * An override of LiveKit's OverridesModule picked by [kind] (17 audio device module, 18 audio
 * processor options, 19 JavaAudioDeviceModule customizer, 20 video decoder factory); made without
 * a module, a plain graph node.
 */
public final class ModuleValueFactory extends ModuleOverrideNode {
    public ModuleValueFactory(OverridesModule module, int kind) {
        super(module, kind);
    }

    public ModuleValueFactory(int kind) {
        super(null, kind);
    }

    @Override
    protected Object fromModule(OverridesModule module) {
        switch (kind) {
            case 17:
                return module.audioDeviceModule();
            case 18:
                return module.audioProcessorOptions();
            case 19:
                return module.javaAudioDeviceModuleCustomizer();
            default:
                return module.videoDecoderFactory();
        }
    }
}
