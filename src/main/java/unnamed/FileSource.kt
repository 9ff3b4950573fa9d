package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileSource(@JvmField val file: File) : CloseableScope {
    @JvmField
    val closed: AtomicBoolean = AtomicBoolean(false)

    override fun close() {
        closed.set(true)
    }

    companion object {
        @JvmStatic
        suspend fun readFile(source: FileSource): StoredPreferences {
            // Reading after close() throws IllegalStateException. close() only sets the flag and
            // releases nothing.
            if (source.closed.get()) {
                error("This scope has already been closed.")
            }

            try {
                return FileInputStream(source.file).use { stream ->
                    StreamParser.parse(stream)
                }
            } catch (e: FileNotFoundException) {
                // Fall through: read again only if the file exists now
            }

            if (source.file.exists()) {
                return FileInputStream(source.file).use { stream ->
                    StreamParser.parse(stream)
                }
            }
            // A file missing on both attempts yields StoredPreferences(true) instead of an exception.
            return StoredPreferences(true)
        }
    }
}
