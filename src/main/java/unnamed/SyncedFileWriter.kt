package unnamed

import java.io.File
import java.io.FileOutputStream

class SyncedFileWriter(file: File) : FileSource(file), WriteScope {
    override suspend fun write(value: Any?) {
        // Writes after close are refused. FileOutputStream truncates, so each write replaces the
        // file.
        if (closed.get()) error("This scope has already been closed.")
        FileOutputStream(file).use { stream ->
            ValueSerializer.writeTo(value, OutputStreamWrapper(stream))
            // Make sure the data reaches the disk before the stream is closed.
            stream.fd.sync()
        }
    }
}
