package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Makes the call video views for the platform view type example.app/video. The Dart side passes
 * a map with "callId" (required) and "isLocal" (false when absent).
 */
public final class VideoViewFactory extends PlatformViewFactory {
    public final CallController coordinator;

    public VideoViewFactory(CallController coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Map<?, ?> params = args instanceof Map ? (Map<?, ?>) args : null;
        Object callId = params != null ? params.get("callId") : null;
        Object isLocal = params != null ? params.get("isLocal") : null;
        if (!(callId instanceof String)) {
            throw new IllegalArgumentException("example.app/video needs a callId");
        }
        return new CallVideoView(context, coordinator, (String) callId, Boolean.TRUE.equals(isLocal));
    }
}
