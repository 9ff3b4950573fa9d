package unnamed;

/** A graph node that wraps a module override. */
public final class WrappingFactory extends WiringNode {
    public WrappingFactory(int kind, ModuleFactory source) {
        super(kind, source);
    }
}
