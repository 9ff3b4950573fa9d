package unnamed;

/** Protobuf's map-field schema: FULL for the full runtime, LITE for the lite one. */
public final class MapFieldSchema {
    public static final MapFieldSchema FULL = new MapFieldSchema();
    public static final MapFieldSchema LITE = new MapFieldSchema();
}
