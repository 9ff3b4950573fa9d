package unnamed;

import io.livekit.android.dagger.OverridesModule;

/** Kind 21 over LiveKit's OverridesModule provides its audio handler override; the other kinds are graph nodes. */
public final class TypedFactory extends WiringNode {
    public TypedFactory(int kind, Object source) {
        super(kind, source);
    }

    @Override
    public Object get() {
        if (kind == 21) {
            return ((OverridesModule) input(0)).audioHandler();
        }
        return super.get();
    }
}
