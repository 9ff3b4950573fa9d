package unnamed;

/** Protobuf's map-field schema: a for the full runtime, b for the lite one. */
public final class cm0 {
    public static final cm0 a = new cm0();
    public static final cm0 b = new cm0();
}
