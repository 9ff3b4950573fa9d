package unnamed;

import livekit.org.webrtc.EglBase;

/**
 * Made over a module override, it provides the EGL base: the override, else a new one. Made over
 * a provider and a kind, kind 1 provides the audio configuration and the others are graph nodes.
 */
public final class LinkedFactory extends WiringNode {
    private final boolean eglBase;

    public LinkedFactory(ModuleFactory override, ValueProvider closeables) {
        super(0, override, closeables);
        this.eglBase = true;
    }

    public LinkedFactory(ValueProvider source, int kind) {
        super(kind, source);
        this.eglBase = false;
    }

    @Override
    public Object get() {
        if (eglBase) {
            Object override = input(0);
            return override != null ? override : EglBase.create();
        }
        return kind == 1 ? new AudioConfig() : super.get();
    }
}
