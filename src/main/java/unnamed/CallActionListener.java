/*
 * Turns an in-call button press into a call action sent through IncomingCallActivity. It reads the
 * current mute and speaker state from the activity's call controller so that it can send the
 * toggled value.
 */
package unnamed;

import dev.quaberex.native_calls.IncomingCallActivity;

import kotlin.Unit;

/** The in-call buttons of IncomingCallActivity: 0 microphone, 1 speaker, 2 audio only, 3 end. */
public final class CallActionListener implements ClickAction {
    private final IncomingCallActivity activity;
    private final String callId;
    private final int kind;

    public CallActionListener(IncomingCallActivity activity, String callId, int kind) {
        this.activity = activity;
        this.callId = callId;
        this.kind = kind;
    }

    @Override
    public Object call() {
        CallController controller = activity.getCallManager();
        switch (kind) {
            case 0:
                // The argument is the wanted new state as text, so with the microphone muted it
                // sends "false".
                IncomingCallActivity.dispatchCallAction(activity, callId, CallAction.MUTE, String.valueOf(!controller.micMuted));
                break;
            case 1:
                IncomingCallActivity.dispatchCallAction(activity, callId, CallAction.SPEAKER, String.valueOf(!controller.speakerOn));
                break;
            case 2:
                IncomingCallActivity.dispatchCallAction(activity, callId, CallAction.STOP_VIDEO, "");
                break;
            // Any kind outside 0 to 2 ends the call and passes an empty argument, as the video
            // case does.
            default:
                IncomingCallActivity.dispatchCallAction(activity, callId, CallAction.END, "");
                break;
        }
        return Unit.INSTANCE;
    }
}
