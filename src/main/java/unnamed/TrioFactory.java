package unnamed;

/** A graph node over three dependencies; kind 2 provides the device manager, kind 9 the service handle. */
public final class TrioFactory extends WiringNode {
    public TrioFactory(Object first, Object second, Object third, int kind) {
        super(kind, first, second, third);
    }

    @Override
    public Object get() {
        switch (kind) {
            case 2:
                return new DeviceManager();
            case 9:
                return new ServiceHandle();
            default:
                return super.get();
        }
    }
}
