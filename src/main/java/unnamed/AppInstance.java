package unnamed;

public final class AppInstance extends TaskExecutorBase {

    public static volatile AppInstance instance;

    public static AppInstance getInstance() {
        AppInstance result;
        // Double-checked locking. The volatile read skips the lock once the instance is set, and
        // the recheck inside makes sure only one instance is published.
        AppInstance current = instance;
        if (current != null) {
            return current;
        }
        synchronized (AppInstance.class) {
            result = instance;
            if (result == null) {
                result = new AppInstance();
                new DefaultTaskRunner();
                instance = result;
            }
        }
        return result;
    }
}
