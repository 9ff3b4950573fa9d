package unnamed;

/** Protobuf's new-instance schemas: a for the full runtime, b for the lite one. */
public final class wo0 {
    public static final uo0 a = new uo0();
    public static final uo0 b = new uo0();
}
