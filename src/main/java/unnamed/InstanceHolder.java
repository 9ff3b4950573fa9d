package unnamed;

/** Provides a given instance (Dagger's InstanceFactory); [kind] tells which binding it stands for. */
public final class InstanceHolder implements ValueProvider {
    public final int kind;
    public final Object value;

    public InstanceHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
