package unnamed;

/** A graph node over two providers. */
public final class BoundFactory extends WiringNode {
    public BoundFactory(ValueProvider first, ValueProvider second) {
        super(0, first, second);
    }
}
