package unnamed;

import android.content.Intent;

/** Firebase messaging's WithinAppServiceConnection.BindRequest: an intent and its completion. */
public final class IntentProcessingTask {
    public final Intent intent;
    public final TaskCompletion completion = new TaskCompletion();

    public IntentProcessingTask(Intent intent) {
        this.intent = intent;
    }
}
