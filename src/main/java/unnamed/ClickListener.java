package unnamed;

import android.view.View;

import dev.quaberex.native_calls.IncomingCallActivity;

/** Click handler of IncomingCallActivity: kinds 0 and 1 run a ClickAction, kind 2 answers as audio. */
public final class ClickListener implements View.OnClickListener {
    private final int kind;
    private final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 2) {
            ((IncomingCallActivity) target).handleAnswerIntent(true, false);
        } else {
            ((ClickAction) target).call();
        }
    }
}
