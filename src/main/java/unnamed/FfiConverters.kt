/*
 * Decodes values that LiveKit's Rust library serializes into Rust buffers, reading bytes
 * big-endian. lift runs one converter over the buffer's data, requires that nothing is left over,
 * and frees the buffer afterwards. The read helpers build strings, optionals and string maps from
 * a leading int length or count followed by the data.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

/** Reading uniffi's serialized values (big-endian; strings, bytes and maps length-prefixed). */
object FfiConverters {
    @JvmField val STRING = FfiConverter { buffer -> readString(buffer) }

    /**
     * A zero tag byte means absent; any other tag is followed by the value.
     */
    @JvmField val OPTIONAL_STRING = FfiConverter<String?> { buffer -> if (buffer.get().toInt() == 0) null else readString(buffer) }

    @JvmField val OPTIONAL_BYTES = FfiConverter<ByteArray?> { buffer -> if (buffer.get().toInt() == 0) null else readBytes(buffer) }

    /** Reads one value of [converter] from [buffer], which must hold exactly that value, and frees the buffer. */
    @JvmStatic
    fun <T> lift(converter: FfiConverter<T>, buffer: RustBuffer.ByValue): T {
        try {
            // A buffer without data reads as empty, so only a converter that reads nothing
            // succeeds on it.
            val data = buffer.data ?: ByteBuffer.allocate(0)
            data.order(ByteOrder.BIG_ENDIAN)
            val value = converter.read(data)
            // Leftover bytes mean the converter and the serialized layout disagree.
            if (data.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return value
        } finally {
            UniffiLib.a.ffi_livekit_ffi_rustbuffer_free(buffer, UniffiRustCallStatus())
        }
    }

    @JvmStatic
    fun readString(buffer: ByteBuffer): String = String(readBytes(buffer), StandardCharsets.UTF_8)

    @JvmStatic
    fun readBytes(buffer: ByteBuffer): ByteArray {
        // A 4-byte length prefix sizes the array; for example, 00 00 00 03 followed by three bytes
        // yields those three bytes.
        val bytes = ByteArray(buffer.getInt())
        buffer.get(bytes)
        return bytes
    }

    @JvmStatic
    fun readOptionalString(buffer: ByteBuffer): String? = if (buffer.get().toInt() == 0) null else readString(buffer)

    @JvmStatic
    fun readStringMap(buffer: ByteBuffer): Map<String, String> {
        val count = buffer.getInt()
        // A LinkedHashMap keeps the pairs in serialized order, and a repeated key keeps the later
        // value.
        val map = LinkedHashMap<String, String>(count)
        repeat(count) {
            val key = readString(buffer)
            map[key] = readString(buffer)
        }
        return map
    }
}
