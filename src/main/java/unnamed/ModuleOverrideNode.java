package unnamed;

import io.livekit.android.dagger.OverridesModule;

/**
 * A graph node whose value LiveKit's OverridesModule gives, picked by [kind]; made without a
 * module, a plain graph node.
 */
public abstract class ModuleOverrideNode extends WiringNode {
    private final OverridesModule module;

    protected ModuleOverrideNode(OverridesModule module, int kind) {
        super(kind);
        this.module = module;
    }

    /** The module's override of this node's kind. */
    protected abstract Object fromModule(OverridesModule module);

    @Override
    public Object get() {
        return module == null ? super.get() : fromModule(module);
    }
}
