package unnamed

/** An outgoing stream of frames (streamFrames): frames are sent in order, then it is closed or failed. */
interface FrameStream {
    suspend fun send(frame: Any)

    /** Ends the stream; a null [error] is a normal end. */
    fun close(error: StreamError?)

    /** Ends the stream with [error]; [remote] tells whether the failure came from the other side. */
    fun fail(error: StreamError, remote: Boolean)
}
