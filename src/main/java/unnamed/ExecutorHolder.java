package unnamed;

import java.util.concurrent.Executor;

/** Firebase's DelegatingScheduledExecutorService, as RunnableDispatch sees it: the executor tasks run on. */
public final class ExecutorHolder {
    public final Executor executor;

    public ExecutorHolder(Executor executor) {
        this.executor = executor;
    }
}
