package unnamed

/** The app's LiveKit room (CallController, TrackStateCollector). Java callers import LiveKit's class. */
typealias Room = io.livekit.android.room.Room
