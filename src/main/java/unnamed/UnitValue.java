package unnamed;

/** Kotlin's Unit as Kotlin code of a hand-written coroutine body returns it. */
public final class UnitValue {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private UnitValue() {
    }
}
