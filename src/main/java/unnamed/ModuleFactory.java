package unnamed;

import io.livekit.android.dagger.OverridesModule;

/**
 * An override of LiveKit's OverridesModule picked by [kind] (18 audio output type, 19 EGL base,
 * 20 OkHttp client, 21 video encoder factory; null when not overridden); made without a module,
 * a plain graph node.
 */
public final class ModuleFactory extends ModuleOverrideNode {
    public ModuleFactory(OverridesModule module, int kind) {
        super(module, kind);
    }

    public ModuleFactory(int kind) {
        super(null, kind);
    }

    @Override
    protected Object fromModule(OverridesModule module) {
        switch (kind) {
            case 18:
                return module.audioOutputType();
            case 19:
                return module.eglBase();
            case 20:
                return module.okHttpClient();
            default:
                return module.videoEncoderFactory();
        }
    }
}
