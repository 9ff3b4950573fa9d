package unnamed;

/** The graph's module defaults node. */
public final class ModuleDefaults {
    public static final ValueProvider INSTANCE = new PlainFactory();

    private ModuleDefaults() {
    }
}
