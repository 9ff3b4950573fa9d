package unnamed

/**
 * One media join of a call. Sessions are compared by identity; the generation, bumped by every
 * join and disconnect, tells them apart in diagnostics.
 */
class MediaSession(val generation: Long, val callId: String)
