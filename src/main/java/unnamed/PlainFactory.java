package unnamed;

/** A graph node with no dependencies. */
public final class PlainFactory extends WiringNode {
    public PlainFactory() {
        super(0);
    }
}
