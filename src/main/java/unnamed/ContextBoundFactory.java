package unnamed;

/** A graph node over the application context, picked by kind. */
public final class ContextBoundFactory extends WiringNode {
    public ContextBoundFactory(InstanceHolder context, int kind) {
        super(kind, context);
    }
}
