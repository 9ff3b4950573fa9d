package unnamed;

/** A graph node over a linked factory. */
public final class ProviderAdapter extends WiringNode {
    public ProviderAdapter(LinkedFactory source) {
        super(0, source);
    }
}
