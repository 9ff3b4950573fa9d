package unnamed

/** An incoming stream as its handler reads it: [info] and the chunks of the Rust [reader]. */
class StreamReceiver(
    @JvmField val info: Any,
    private val reader: AutoCloseable,
) {
    /** The next chunk, or null at the end of the stream. */
    suspend fun readNext(): ByteArray? =
        if (reader is FfiTextStreamReader) TextStreamNextCoroutine(reader) else ByteStreamNextCoroutine(reader as FfiByteStreamReader) as ByteArray?

    /** Releases the reader. */
    fun close() {
        reader.close()
    }
}
