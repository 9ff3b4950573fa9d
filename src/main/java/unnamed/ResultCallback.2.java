package unnamed;

public interface ResultCallback {
    /**
     * Invoked with the task once it completes.
     */
    void onComplete(PendingTask task);
}
