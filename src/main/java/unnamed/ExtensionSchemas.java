package unnamed;

/** Protobuf's extension schemas: LITE for the lite runtime, FULL for the full one (null: not on the class path). */
public final class ExtensionSchemas {
    public static final ExtensionSchema LITE = new ExtensionSchema();
    public static final ExtensionSchema FULL = null;
}
