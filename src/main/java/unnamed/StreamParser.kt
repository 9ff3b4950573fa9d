/*
 * Converts between a properties stream and StoredPreferences: parse loads every string property
 * into a new, unfrozen map, and writeTo stores the map's entries and flushes the stream without
 * closing it.
 */
package unnamed

import java.io.InputStream
import java.io.OutputStream
import java.util.Properties

/** Reads and writes a store's StoredPreferences as a properties file. */
object StreamParser {
    fun parse(stream: InputStream): StoredPreferences {
        val properties = Properties()
        properties.load(stream)
        val result = StoredPreferences(false)
        for (name in properties.stringPropertyNames()) {
            result.values[name] = properties.getProperty(name)
        }
        return result
    }

    fun writeTo(value: Any?, stream: OutputStream) {
        val properties = Properties()
        for ((name, text) in (value as StoredPreferences).values) {
            properties.setProperty(name, text)
        }
        // A null comment skips the comment line, but store still writes a date line first.
        properties.store(stream, null)
        stream.flush()
    }
}
