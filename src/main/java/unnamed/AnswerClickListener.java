package unnamed;

import dev.quaberex.native_calls.IncomingCallActivity;

import kotlin.Unit;

/** The accept button of IncomingCallActivity: answers with video for a video call. */
public final class AnswerClickListener implements ClickAction {
    private final IncomingCallActivity activity;
    private final boolean isVideo;

    public AnswerClickListener(IncomingCallActivity activity, boolean isVideo) {
        this.activity = activity;
        this.isVideo = isVideo;
    }

    @Override
    public Object call() {
        activity.handleAnswerIntent(true, isVideo);
        return Unit.INSTANCE;
    }
}
