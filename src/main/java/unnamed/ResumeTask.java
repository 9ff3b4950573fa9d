package unnamed;

import android.net.Uri;
import android.os.SystemClock;

import dev.quaberex.native_calls.IncomingCallActivity;
import dev.quaberex.quaberex.R;

import org.json.JSONObject;

/**
 * Kind 2: IncomingCallActivity's refresh while it is resumed (onPause removes it). It closes the
 * screen once its call is over, makes the answer button live while the call rings, and keeps the
 * in-call status, timer and buttons in step with the call; then it runs again a second later.
 */
public final class ResumeTask implements Runnable {
    private final IncomingCallActivity activity;

    public ResumeTask(int kind, IncomingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallController controller = activity.getCallManager();
        Uri data = activity.getIntent().getData();
        String callId = data == null ? null : data.getSchemeSpecificPart();
        JSONObject call = controller.currentCall;
        String state = call == null ? null : call.optString("state");
        if (callId == null || !controller.isCurrentCall(callId) || "ended".equals(state)) {
            activity.finishAndRemoveTask();
            return;
        }
        if (activity.answerButton != null) {
            activity.answerButton.setEnabled(activity.resumed && "ringing".equals(state));
        }
        if (activity.statusText != null) {
            if ("active".equals(state)) {
                if (activity.timerId == null) {
                    activity.timerId = SystemClock.elapsedRealtime();
                }
                long seconds = (SystemClock.elapsedRealtime() - activity.timerId) / 1000;
                activity.statusText.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
            } else {
                activity.statusText.setText(QuaberexRuntime.VARIANT_4.getString2(activity, R.string.quaberex_native_connecting));
            }
        }
        if (activity.muteButton != null) {
            activity.muteButton.setActivated(controller.micMuted);
            activity.muteButton.setAlpha(controller.micMuted ? 1.0f : 0.7f);
        }
        if (activity.speakerButton != null) {
            activity.speakerButton.setActivated(controller.speakerOn);
            activity.speakerButton.setAlpha(controller.speakerOn ? 1.0f : 0.7f);
        }
        activity.mainHandler.removeCallbacks(this);
        activity.mainHandler.postDelayed(this, 1000L);
    }
}
