package unnamed;

/**
 * Runs ResourceCloser's release step with its follow-up action. The library that does this is not
 * identified and its body is not here, so it cannot run.
 */
public final class ResourceTasks {
    private ResourceTasks() {
    }

    public static void run(ReleaseAction release, IndexedAction followUp) {
        throw new UnsupportedOperationException("ResourceTasks.run is not available");
    }
}
