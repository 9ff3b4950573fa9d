package unnamed;

/** Protobuf's extension schemas: a for the lite runtime, b for the full one (null: not on the class path). */
public final class zv {
    public static final xv a = new xv();
    public static final xv b = null;
}
