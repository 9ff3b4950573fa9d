package unnamed;

/** Protobuf's list-field schemas: FULL for the full runtime, LITE for the lite one. */
public final class ListFieldSchemas {
    public static final ListFieldSchema FULL = new ListFieldSchema();
    public static final ListFieldSchema LITE = new ListFieldSchema();
}
