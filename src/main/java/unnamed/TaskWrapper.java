package unnamed;

import android.os.HandlerThread;
import android.widget.FrameLayout;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several actions picked by kind; the payload's expected type depends on kind, and a
 * mismatched payload throws ClassCastException.
 */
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
                // Throws NullPointerException on a null array before the iterator is built.
                elements.getClass();
                return new ArrayIterator(elements);
            case 1:
                CallVideoView callVideoView = (CallVideoView) obj;
                Room currentRoom = callVideoView.controller.room;
                // The room counts only while the controller reports this participant active and
                // connected; otherwise null, which makes the code below unbind and detach.
                Room activeRoom = callVideoView.controller.isActive(callVideoView.participant) && callVideoView.controller.isConnected() ? currentRoom : null;
                VideoSink f = null;
                if (activeRoom != null) {
                    boolean z = callVideoView.isLocal;
                    CallController callController = callVideoView.controller;
                    // A remote view uses the enabled track. A local view uses the capture source,
                    // and only while the track state is enabled.
                    if (!z) {
                        f = callController.videoController.enabledTrack();
                    } else {
                        TrackState trackState = callController.videoController;
                        VideoSource videoSource = (VideoSource) trackState.track;
                        if (!trackState.isEnabled()) {
                            videoSource = null;
                        }
                        f = videoSource;
                    }
                }
                boolean connected = callVideoView.controller.isConnected();
                JSONObject stateJson = callVideoView.controller.callState;
                String callStatus = stateJson != null ? stateJson.optString("state") : null;
                JSONObject videoStateJson = callVideoView.controller.callState;
                String videoStatus = videoStateJson != null ? videoStateJson.optString("video_state") : null;
                // Keeps the screen on only with a sink, a connection, state "active" and
                // video_state "enabled". A missing callState gives null strings, which never
                // match.
                callVideoView.container.setKeepScreenOn(f != null && connected && Intrinsics.areEqual(callStatus, "active") && Intrinsics.areEqual(videoStatus, "enabled"));
                // Detaches before recording the new room so nothing stays bound to the previous
                // one.
                if (callVideoView.currentRoom != activeRoom) {
                    callVideoView.detach();
                    callVideoView.currentRoom = activeRoom;
                }
                // No sink: unbind the renderer from the old sink and clear it. The renderer itself
                // is kept for reuse, and a task is queued on its EGL thread under the renderer
                // lock.
                if (f == null) {
                    VideoSink videoSink = callVideoView.attachedTrack;
                    if (videoSink != null && (existingRenderer = callVideoView.renderer) != null) {
                        videoSink.removeRenderer(existingRenderer);
                    }
                    callVideoView.attachedTrack = null;
                    TextureRendererView oldRenderer = callVideoView.renderer;
                    if (oldRenderer != null) {
                        RenderCallbacks callbacks = oldRenderer.eglRenderer;
                        synchronized (callbacks.lock) {
                            livekit.org.webrtc.i eglThread = callbacks.eglThread;
                            if (eglThread != null) {
                                // Posted ahead of anything already queued on that thread.
                                eglThread.b.postAtFrontOfQueue(new RenderTask(callbacks, 0));
                            }
                        }
                    }
                } else {
                    TextureRendererView renderView = callVideoView.renderer;
                    // The renderer is created once, on first use, and reused for later sinks.
                    if (renderView == null) {
                        TextureRendererView videoView = new TextureRendererView(Objects.requireNonNull(callVideoView.container.getContext()));
                        // Never null here, because f is set only when activeRoom is non-null.
                        activeRoom.getClass();
                        EglBaseContext initCtx = activeRoom.eglBase.getEglBaseContext();
                        int[] configAttributes = livekit.org.webrtc.h.b;
                        RendererEvents rendererEvents = new RendererEvents();
                        // Renderer setup must run on the main thread.
                        ResultKt.checkIsOnMainThread();
                        if (videoView.initialized) {
                            LogLevel logLevel = LogLevel.WARN;
                            if (logLevel.compareTo(LogSettings.minLevel) >= 0) {
                                Empty.log(logLevel, null, "Reinitializing already initialized TextureViewRenderer.");
                            }
                        }
                        videoView.initialized = true;
                        videoView.frameWidth = 0;
                        videoView.frameHeight = 0;
                        livekit.org.webrtc.o visionEngine = videoView.eglRenderer;
                        visionEngine.getClass();
                        ResultKt.checkIsOnMainThread();
                        visionEngine.E = videoView;
                        synchronized (visionEngine.F) {
                            visionEngine.H = false;
                            visionEngine.I = 0;
                            visionEngine.J = 0;
                            visionEngine.K = 0;
                        }
                        // Each new renderer gets its own HandlerThread. The setup task runs at the
                        // front of that thread's queue, and its result is the EglCore.
                        HandlerThread handlerThread = new HandlerThread("EglThread");
                        handlerThread.start();
                        EglThreadHandler eglHandler = new EglThreadHandler(handlerThread.getLooper());
                        EglCore eglCore = (EglCore) ResultKt.invokeAtFront(eglHandler, new EglSetupTask(0, initCtx, configAttributes));
                        livekit.org.webrtc.i eglThread = new livekit.org.webrtc.i(new Logger(6), eglHandler, eglCore);
                        synchronized (visionEngine.c) {
                            // Initializing the same engine twice throws IllegalStateException.
                            if (visionEngine.d != null) {
                                throw new IllegalStateException(visionEngine.a + "Already initialized");
                            }
                            visionEngine.c("Initializing EglRenderer");
                            visionEngine.d = eglThread;
                            visionEngine.m = rendererEvents;
                            HandlerCallback handlerCallback = visionEngine.e;
                            EglThreadHandler threadHandler = eglThread.b;
                            synchronized (threadHandler.lock) {
                                threadHandler.callbacks.add(handlerCallback);
                            }
                            visionEngine.k = eglThread.a();
                            eglThread.b.post(visionEngine.C);
                            visionEngine.f(System.nanoTime());
                            // Schedules a follow-up task on the EGL thread 4000 ms from now.
                            eglThread.b.postDelayed(visionEngine.B, 4000L);
                        }
                        videoView.setScalingType(ScalingType.SCALE_ASPECT_FIT);
                        videoView.setEnableHardwareScaler(false);
                        videoView.setMirror(callVideoView.isLocal);
                        // -1 is MATCH_PARENT, so the renderer fills the container.
                        callVideoView.container.addView(videoView, new FrameLayout.LayoutParams(-1, -1));
                        callVideoView.renderer = videoView;
                        renderView = videoView;
                    }
                    if (callVideoView.isLocal) {
                        VideoSource videoSource2 = (VideoSource) callVideoView.controller.videoController.track;
                        CameraInfo cameraInfo = videoSource2 != null ? videoSource2.getCameraInfo() : null;
                        CameraFacing cameraFacing = null;
                        if (cameraInfo != null) {
                            cameraFacing = cameraInfo.facing;
                        }
                        // A local view is mirrored unless the camera faces back; an unknown facing
                        // (null) is mirrored.
                        callVideoView.renderer.setMirror(cameraFacing != CameraFacing.BACK);
                    } else {
                        renderView.setMirror(false);
                    }
                    VideoSink sink = callVideoView.attachedTrack;
                    // Rebinds only when the sink changed, so the renderer is never added to the
                    // same sink twice.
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
                    // Any other kind expects a String payload. A JSONException is rethrown
                    // unchecked.
                    JSONObject eventJson = new JSONObject().put("event", "wan_android_incoming").put("stage", (String) obj);
                    eventJson.getClass();
                    return eventJson;
                } catch (JSONException ex) {
                    throw rethrow(ex);
                }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged. The return type lets
        // callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
