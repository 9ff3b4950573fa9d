package unnamed;

import android.content.Intent;

/**
 * The activity a picker would be shown from and the channel result waiting for its answer. Added to
 * the activity binding's activity-result listeners.
 */
public final class PickerState implements ActivityResultListener {
    public HostActivity activity;
    public ChannelResult pendingResult;

    /** No picker activity is started anywhere in the app, so no activity result is this one's. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }
}
