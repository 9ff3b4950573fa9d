package unnamed;

/**
 * A scheduled task as Firebase's DelegatingScheduledExecutorService runs it on its executor. Mode 0
 * (schedule): run, then complete with null, or with the failure. Mode 1 (fixed delay): a failure
 * completes the future. Mode 2 (fixed rate): a failure completes the future and is rethrown.
 */
public final class WrappedTask implements Runnable {
    public final Runnable task;
    public final TaskCallback callback;
    public final int mode;

    public WrappedTask(Runnable task, TaskCallback callback, int mode) {
        this.task = task;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            task.run();
            if (mode == 0) {
                callback.set(null);
            }
        } catch (RuntimeException e) {
            callback.setException(e);
            if (mode == 2) {
                throw e;
            }
        }
    }
}
