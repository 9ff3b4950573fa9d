package unnamed;

import livekit.org.webrtc.EglBase;

/** Kind 1 provides the context of the EGL base it is given; the other kinds are graph nodes. */
public final class IndexedFactory extends WiringNode {
    public IndexedFactory(ValueProvider source, int kind) {
        super(kind, source);
    }

    @Override
    public Object get() {
        return kind == 1 ? ((EglBase) input(0)).getEglBaseContext() : super.get();
    }
}
