package unnamed;

/** The graph's event defaults node. */
public final class EventDefaults {
    public static final ValueProvider INSTANCE = new PlainFactory();

    private EventDefaults() {
    }
}
