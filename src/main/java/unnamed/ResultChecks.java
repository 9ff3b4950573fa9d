package unnamed;

/** The value a coroutine body is resumed with: a value, or a failure made by failure(). */
public final class ResultChecks {
    private ResultChecks() {
    }

    /** Throws the exception of a failed result; a value passes. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** A failed result as a resumed body receives it. */
    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
