package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Flutter DartMessenger's SerialTaskQueue: tasks run one at a time, in order, on an executor. */
public final class SerialExecutorQueue {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean(false);

    public SerialExecutorQueue(Executor executor) {
        this.executor = executor;
    }
}
