package unnamed

/** The source whose frames streamFrames reads; destroyed once the stream ends, however it ends. */
fun interface CaptureSource {
    fun destroy()
}
