package unnamed;

/** kotlin.Unit under the compiled name. */
public final class lh1 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private lh1() {
    }
}
