package unnamed;

import javax.inject.Provider;

/**
 * A node of the room's provider graph (LiveKit's Dagger component, inlined by RoomFactory): it
 * keeps its dependencies as given, providers unresolved, so cycles closed through a
 * DelegateProvider resolve only on demand. Without a product of its own it provides a Provision.
 */
public abstract class WiringNode implements ValueProvider {
    public final int kind;
    private final Object[] inputs;

    protected WiringNode(int kind, Object... inputs) {
        this.kind = kind;
        this.inputs = inputs;
    }

    /** The i-th dependency, resolved when it is a provider. */
    protected final Object input(int i) {
        Object value = inputs[i];
        return value instanceof Provider ? ((Provider<?>) value).get() : value;
    }

    @Override
    public Object get() {
        return new Provision(kind, inputs);
    }
}
