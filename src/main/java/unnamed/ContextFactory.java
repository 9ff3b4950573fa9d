package unnamed;

/** A graph node over the application context. */
public final class ContextFactory extends WiringNode {
    public ContextFactory(InstanceHolder context) {
        super(0, context);
    }
}
