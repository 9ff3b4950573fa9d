package unnamed

/** An SDP observer's outcome: LiveKit's Either, Left the description (or Unit), Right the error. */
typealias SdpResult = io.livekit.android.util.Either<*, *>
