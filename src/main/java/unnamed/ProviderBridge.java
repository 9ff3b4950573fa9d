package unnamed;

/** A graph node over a delegate provider. */
public final class ProviderBridge extends WiringNode {
    public ProviderBridge(DelegateProvider source) {
        super(0, source);
    }
}
