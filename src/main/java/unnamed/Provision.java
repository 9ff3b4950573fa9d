package unnamed;

/** What a provider node of the room graph provides when the copies name no type for it: its kind and dependencies. */
public final class Provision {
    public final int kind;
    public final Object[] dependencies;

    public Provision(int kind, Object[] dependencies) {
        this.kind = kind;
        this.dependencies = dependencies;
    }
}
