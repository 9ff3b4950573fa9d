package unnamed;

import okhttp3.internal.concurrent.TaskQueue;

/** A handle on an OkHttp task queue. */
public final class TaskQueueHandle {
    public final TaskQueue queue;

    public TaskQueueHandle(TaskQueue queue) {
        this.queue = queue;
    }

    public void cancelAll() {
        queue.cancelAll();
    }
}
