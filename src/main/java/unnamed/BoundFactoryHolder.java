package unnamed;

/** A graph node holding a BoundFactory. */
public final class BoundFactoryHolder extends WiringNode {
    public BoundFactoryHolder(BoundFactory factory) {
        super(0, factory);
    }
}
