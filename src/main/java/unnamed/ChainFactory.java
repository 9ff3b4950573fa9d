package unnamed;

/** A graph node over the WebRTC initialization, the EGL context and a module override (kind 1 encoder side, 0 decoder side). */
public final class ChainFactory extends WiringNode {
    public ChainFactory(ValueProvider init, IndexedFactory eglContext, Object override, int kind) {
        super(kind, init, eglContext, override);
    }
}
