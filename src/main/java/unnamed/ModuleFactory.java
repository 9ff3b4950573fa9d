package unnamed;

import io.livekit.android.dagger.OverridesModule;

/**
 * An override of LiveKit's OverridesModule picked by [kind] (18 audio output type, 19 EGL base,
 * 20 OkHttp client, 21 video encoder factory; null when not overridden); made without a module,
 * a plain graph node.
 */
public final class ModuleFactory extends WiringNode {
    private final OverridesModule module;

    public ModuleFactory(OverridesModule module, int kind) {
        super(kind);
        this.module = module;
    }

    public ModuleFactory(int kind) {
        super(kind);
        this.module = null;
    }

    @Override
    public Object get() {
        if (module == null) {
            return super.get();
        }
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
