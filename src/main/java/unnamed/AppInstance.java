/*
 * Process-wide TaskExecutor that forwards disk I/O work, main-thread posts and main-thread checks
 * to a DefaultTaskExecutor. getInstance builds the single instance lazily with double-checked
 * locking on the class.
 */
package unnamed;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

public final class AppInstance extends TaskExecutor {

    /**
     * Volatile so that getInstance's unlocked first read sees a fully built instance.
     */
    public static volatile AppInstance instance;

    /** The executor every call is handed to (the default one, as androidx's ArchTaskExecutor). */
    public TaskExecutor delegate;

    public static AppInstance getInstance() {
        AppInstance result;
        AppInstance current = instance;
        if (current != null) {
            return current;
        }
        // The field is read again under the lock so that two threads racing past the first check
        // create one instance.
        synchronized (AppInstance.class) {
            result = instance;
            if (result == null) {
                result = new AppInstance();
                // The delegate is set before the instance is published, so no caller gets an
                // instance with a null delegate.
                result.delegate = new DefaultTaskExecutor();
                instance = result;
            }
        }
        return result;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.delegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return this.delegate.isMainThread();
    }
}
