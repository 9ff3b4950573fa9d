package unnamed

/** Copies length bytes of an array starting at offset (protobuf's ByteString copier). */
interface gi {
    fun a(bytes: ByteArray, offset: Int, length: Int): ByteArray
}
