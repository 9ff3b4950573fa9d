package unnamed;

/** Protobuf's new-instance schemas: FULL for the full runtime, LITE for the lite one. */
public final class NewInstanceSchemas {
    public static final NewInstanceSchema FULL = new NewInstanceSchema();
    public static final NewInstanceSchema LITE = new NewInstanceSchema();
}
