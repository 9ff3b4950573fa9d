package unnamed;

/** A graph node over one dependency. */
public final class DependentFactory extends WiringNode {
    public DependentFactory(int kind, Object source) {
        super(kind, source);
    }

    public DependentFactory(Object source) {
        super(0, source);
    }
}
