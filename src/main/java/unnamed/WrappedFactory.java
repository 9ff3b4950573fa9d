package unnamed;

/** Provides what the wrapped context service provides. */
public final class WrappedFactory extends WiringNode {
    public WrappedFactory(ContextServiceFactory service) {
        super(0, service);
    }

    @Override
    public Object get() {
        return input(0);
    }
}
