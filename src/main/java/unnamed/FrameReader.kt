package unnamed

/** Reads the next frame of a capture, blocking; null once the capture is exhausted. */
fun interface FrameReader {
    fun readFrame(): Any?
}
