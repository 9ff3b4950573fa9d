package unnamed;

/** The graph's base defaults node. */
public final class BaseDefaults {
    public static final ValueProvider INSTANCE = new PlainFactory();

    private BaseDefaults() {
    }
}
