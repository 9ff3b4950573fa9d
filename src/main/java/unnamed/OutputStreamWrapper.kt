package unnamed

import java.io.OutputStream

/** Hands every write to stream but leaves it open on close, so its owner can sync it first. */
class OutputStreamWrapper(private val stream: OutputStream) : OutputStream() {
    override fun write(b: Int) {
        stream.write(b)
    }

    override fun write(b: ByteArray) {
        stream.write(b)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        stream.write(b, off, len)
    }

    override fun flush() {
        stream.flush()
    }

    override fun close() {
    }
}
