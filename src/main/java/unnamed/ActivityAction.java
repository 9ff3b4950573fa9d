/*
 * Wraps two IncomingCallActivity actions so that a Kotlin Function0 call and a ClickAction call
 * both reach the same call() branch.
 */
package unnamed;

import dev.quaberex.native_calls.IncomingCallActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** IncomingCallActivity's actions: kind 0 gives the call controller, kind 1 declines the call. */
public final class ActivityAction implements Function0<Object>, ClickAction {
    private final IncomingCallActivity activity;
    private final int kind;

    public ActivityAction(IncomingCallActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return call();
    }

    @Override
    public Object call() {
        // Any kind other than 0 takes the decline path, which passes false for both the answer and
        // the video flag.
        if (kind == 0) {
            return CallController.getInstance(activity);
        }
        activity.handleAnswerIntent(false, false);
        return Unit.INSTANCE;
    }
}
