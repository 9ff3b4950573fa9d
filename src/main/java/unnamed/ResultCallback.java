package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.tasks.Task;

/**
 * Play services' result callback and task completion listener, merged under one name.
 */
public interface ResultCallback {
    void onResult(Result result);

    /**
     * Invoked with the task once it completes.
     */
    void onComplete(Task task);
}
