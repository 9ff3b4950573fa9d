package unnamed;

/** Protobuf's list-field schemas: a for the full runtime, b for the lite one. */
public final class lc0 {
    public static final kc0 a = new kc0();
    public static final kc0 b = new kc0();
}
