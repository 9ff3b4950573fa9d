package unnamed;

import io.livekit.android.room.track.LocalVideoTrack;
import io.livekit.android.room.track.VideoTrack;

/** The video tracks a call view shows (VideoSession, as TaskWrapper reads it). */
public abstract class TrackState {
    /** The local camera track. */
    public LocalVideoTrack track;

    /** True while the local camera is on. */
    public abstract boolean isEnabled();

    /** The remote video track to show, or null. */
    public abstract VideoTrack enabledTrack();
}
