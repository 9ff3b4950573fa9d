package unnamed;

/** A graph node over the service providers. */
public final class ServiceFactory extends WiringNode {
    public ServiceFactory(QuaberexBridge services) {
        super(0, services);
    }
}
