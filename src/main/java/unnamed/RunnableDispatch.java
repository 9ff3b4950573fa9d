/*
 * Runnable that, when run, wraps a task and its callback in a WrappedTask and submits it to the
 * executor held by an ExecutorHolder; kind chooses the WrappedTask's mode code.
 */
package unnamed;

public final class RunnableDispatch implements Runnable {
    public final int kind;

    public final Runnable task;
    public final TaskCallback callback;
    public final ExecutorHolder owner;

    public RunnableDispatch(ExecutorHolder executorHolder, Runnable runnable, TaskCallback taskCallback, int i) {
        this.kind = i;
        this.owner = executorHolder;
        this.task = runnable;
        this.callback = taskCallback;
    }

    @Override
    public final void run() {
        TaskCallback taskCallback = this.callback;
        Runnable runnable = this.task;
        ExecutorHolder executorHolder = this.owner;
        // Kind and mode do not map one to one: kind 0 gives mode 0, kind 1 gives mode 2, and every
        // other kind gives mode 1.
        switch (this.kind) {
            case 0:
                executorHolder.executor.execute(new WrappedTask(runnable, taskCallback, 0));
                return;
            case 1:
                executorHolder.executor.execute(new WrappedTask(runnable, taskCallback, 2));
                return;
            default:
                executorHolder.executor.execute(new WrappedTask(runnable, taskCallback, 1));
                return;
        }
    }
}
