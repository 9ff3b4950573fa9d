package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/** Kotlin's runBlocking with its default context, for suspend blocks built as classes. */
public final class BlockingRunner {
    private BlockingRunner() {
    }

    /** Runs block on the calling thread until it completes and returns its result. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object run(Function2 block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }
}
