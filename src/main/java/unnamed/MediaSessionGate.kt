package unnamed

/**
 * Holds the media session currently allowed to join and the generation counter that makes every
 * new session differ from the ones before it.
 */
class MediaSessionGate {
    var current: MediaSession? = null
    var generation: Long = 0L

    /**
     * Hands the session back; a newer session that has already replaced it stays current.
     */
    fun release(session: MediaSession) {
        if (current == session) {
            current = null
        }
    }
}
