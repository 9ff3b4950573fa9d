package unnamed;

/** A graph node over four dependencies; kind 2 provides the media settings. */
public final class CompositeFactory extends WiringNode {
    public CompositeFactory(ValueProvider first, ValueProvider second, ValueProvider third, ValueProvider fourth, int kind) {
        super(kind, first, second, third, fourth);
    }

    @Override
    public Object get() {
        return kind == 2 ? new MediaSettings() : super.get();
    }
}
