package unnamed

/** Copies length bytes of an array starting at offset (protobuf's ByteString.ByteArrayCopier). */
interface ByteArrayCopier {
    fun copyFrom(bytes: ByteArray, offset: Int, length: Int): ByteArray
}
