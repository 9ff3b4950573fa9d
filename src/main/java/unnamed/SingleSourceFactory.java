package unnamed;

/** A graph node over one provider. */
public final class SingleSourceFactory extends WiringNode {
    public SingleSourceFactory(ValueProvider source) {
        super(0, source);
    }
}
