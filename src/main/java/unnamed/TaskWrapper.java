/*
 * A ClickAction whose call does one job picked by kind, on a payload cast to the type that kind
 * expects. Kind 0 iterates an array. Kind 1 brings a call video view in line with its controller's
 * room and track state. Kind 2 returns a plugin's activity. Any other kind builds a JSON event
 * with a stage string. Kind 1 owns the view's lazily created renderer and the record of which
 * track it is attached to, and it returns Unit.
 */
package unnamed;

import android.os.HandlerThread;
import android.widget.FrameLayout;

import java.util.Objects;

import io.livekit.android.room.Room;
import io.livekit.android.room.track.CameraPosition;
import io.livekit.android.room.track.LocalVideoTrack;
import io.livekit.android.room.track.LocalVideoTrackOptions;
import io.livekit.android.room.track.VideoTrack;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import livekit.org.webrtc.EglBase;
import livekit.org.webrtc.GlRectDrawer;
import livekit.org.webrtc.RendererCommon.ScalingType;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskWrapper implements ClickAction {

    public final int kind;
    public final Object payload;

    public TaskWrapper(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    @Override // unnamed.ClickAction
    public final Object call() {
        TextureRendererView existingRenderer;
        int i = this.kind;
        Object obj = this.payload;
        switch (i) {
            case 0:
                Object[] elements = (Object[]) obj;
                elements.getClass();
                return new ArrayIterator(elements);
            case 1:
                CallVideoView callVideoView = (CallVideoView) obj;
                Room currentRoom = callVideoView.controller.room;
                // The room counts only while the view's participant is active and the controller
                // is connected. Otherwise it is treated as null, and the view shows no track.
                Room activeRoom = callVideoView.controller.isActive(callVideoView.participant) && callVideoView.controller.isConnected() ? currentRoom : null;
                VideoTrack f = null;
                if (activeRoom != null) {
                    boolean z = callVideoView.isLocal;
                    CallController callController = callVideoView.controller;
                    if (!z) {
                        f = callController.videoController.enabledTrack();
                    } else {
                        TrackState trackState = callController.videoController;
                        LocalVideoTrack videoSource = trackState.track;
                        // For the local participant, the track is used only while the video
                        // controller reports it enabled. Remote views take the controller's
                        // enabled track.
                        if (!trackState.isEnabled()) {
                            videoSource = null;
                        }
                        f = videoSource;
                    }
                }
                boolean connected = callVideoView.controller.isConnected();
                JSONObject stateJson = callVideoView.controller.currentCall;
                String callStatus = stateJson != null ? stateJson.optString("state") : null;
                JSONObject videoStateJson = callVideoView.controller.currentCall;
                String videoStatus = videoStateJson != null ? videoStateJson.optString("video_state") : null;
                // The screen stays on only with a track to show, a connection, a call state of
                // "active" and a video state of "enabled". A missing current call turns it off.
                callVideoView.container.setKeepScreenOn(f != null && connected && Intrinsics.areEqual(callStatus, "active") && Intrinsics.areEqual(videoStatus, "enabled"));
                // When the room changes, the view detaches from the old one before recording the
                // new room.
                if (callVideoView.currentRoom != activeRoom) {
                    callVideoView.detach();
                    callVideoView.currentRoom = activeRoom;
                }
                // With no track, the renderer is removed from the attached track and its image is
                // cleared. The renderer view is kept for later reuse.
                if (f == null) {
                    VideoTrack videoSink = callVideoView.attachedTrack;
                    if (videoSink != null && (existingRenderer = callVideoView.renderer) != null) {
                        videoSink.removeRenderer(existingRenderer);
                    }
                    callVideoView.attachedTrack = null;
                    TextureRendererView oldRenderer = callVideoView.renderer;
                    if (oldRenderer != null) {
                        oldRenderer.clearImage();
                    }
                } else {
                    TextureRendererView renderView = callVideoView.renderer;
                    // The renderer is created once, set up with the room's EGL context and a plain
                    // config, and added to fill the container. The room is non-null here because a
                    // track is only chosen when the room is active.
                    if (renderView == null) {
                        TextureRendererView videoView = new TextureRendererView(Objects.requireNonNull(callVideoView.container.getContext()));
                        activeRoom.getClass();
                        EglBase.Context initCtx = activeRoom.getLkObjects().getEglBase().getEglBaseContext();
                        int[] configAttributes = EglBase.CONFIG_PLAIN;
                        GlRectDrawer drawer = new GlRectDrawer();
                        videoView.init(initCtx, null, configAttributes, drawer);
                        videoView.setScalingType(ScalingType.SCALE_ASPECT_FIT);
                        videoView.setEnableHardwareScaler(false);
                        videoView.setMirror(callVideoView.isLocal);
                        callVideoView.container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        callVideoView.renderer = videoView;
                        renderView = videoView;
                    }
                    // The local view is mirrored unless the camera is the back one. Missing track
                    // options leave the facing null, which still mirrors. Remote views are never
                    // mirrored.
                    if (callVideoView.isLocal) {
                        LocalVideoTrack videoSource2 = callVideoView.controller.videoController.track;
                        LocalVideoTrackOptions cameraInfo = videoSource2 != null ? videoSource2.getOptions() : null;
                        CameraPosition cameraFacing = null;
                        if (cameraInfo != null) {
                            cameraFacing = cameraInfo.getPosition();
                        }
                        callVideoView.renderer.setMirror(cameraFacing != CameraPosition.BACK);
                    } else {
                        renderView.setMirror(false);
                    }
                    VideoTrack sink = callVideoView.attachedTrack;
                    // Re-attachment happens only when the chosen track differs from the attached
                    // one, so the renderer is not added to the same track twice.
                    if (sink != f) {
                        if (sink != null) {
                            TextureRendererView target = callVideoView.renderer;
                            target.getClass();
                            sink.removeRenderer(target);
                        }
                        callVideoView.attachedTrack = f;
                        TextureRendererView newTarget = callVideoView.renderer;
                        newTarget.getClass();
                        f.addRenderer(newTarget);
                    }
                }
                return Unit.INSTANCE;
            case 2:
                return ((VideoPlugin) obj).activity;
            default:
                try {
                    // Builds {"event":"wan_android_incoming","stage":payload}. The payload must be
                    // a String or the cast fails.
                    JSONObject eventJson = new JSONObject().put("event", "wan_android_incoming").put("stage", (String) obj);
                    eventJson.getClass();
                    return eventJson;
                } catch (JSONException ex) {
                    // rethrow never returns, and throwing its result lets the compiler accept this
                    // branch without a return. The JSONException escapes unchecked.
                    throw rethrow(ex);
                }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
