/*
 * Wraps a Play services TaskCompletionSource: callers complete it with setResult or setException
 * and observe it through the task field.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Play services' TaskCompletionSource, with its task as a field. */
public final class TaskCompletion {
    public final TaskCompletionSource<Object> source = new TaskCompletionSource<>();
    @SuppressWarnings("rawtypes")
    public final Task task = source.getTask();

    /**
     * The source accepts one completion; a second one throws IllegalStateException.
     */
    public void setResult(Object result) {
        source.setResult(result);
    }

    public void setException(Exception e) {
        source.setException(e);
    }
}
