package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import io.livekit.android.room.Room;
import io.livekit.android.room.track.VideoTrack;

/**
 * One video view of a call: the remote video, or with isLocal the local camera. The renderer is
 * made on first use inside the view's frame, and TaskWrapper kind 1 binds it to the current track
 * on every refresh of the controller's video session.
 */
public final class CallVideoView implements PlatformView {
    public final CallController controller;
    /** The call this view shows. */
    public final String participant;
    public final boolean isLocal;
    public final FrameLayout view;
    /** The same frame as view, as TaskWrapper reads it. */
    public final FrameLayout container;
    /** The room the view is bound to, null while unbound. */
    public Room currentRoom;
    /** The track the renderer is added to. */
    public VideoTrack attachedTrack;
    public TextureRendererView renderer;
    private boolean released;

    public CallVideoView(Context activity, CallController controller, String callId, boolean isLocal) {
        this.controller = controller;
        this.participant = callId;
        this.isLocal = isLocal;
        this.view = new FrameLayout(activity);
        this.container = view;
        controller.stateSink.getViews().add(this);
        update();
    }

    /** Binds the renderer to the track the call shows now, or clears it. */
    public void update() {
        if (!released) {
            new TaskWrapper(1, this).call();
        }
    }

    /**
     * Unbinds from the room: the renderer leaves its track and is released, so a later track gets
     * a renderer made for its own room.
     */
    public void detach() {
        TextureRendererView oldRenderer = renderer;
        VideoTrack track = attachedTrack;
        if (track != null && oldRenderer != null) {
            track.removeRenderer(oldRenderer);
        }
        attachedTrack = null;
        if (oldRenderer != null) {
            view.removeView(oldRenderer);
            oldRenderer.release();
            renderer = null;
        }
        view.setKeepScreenOn(false);
        currentRoom = null;
    }

    /** Removes the view from the session for good. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        controller.stateSink.getViews().remove(this);
        detach();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
        release();
    }
}
