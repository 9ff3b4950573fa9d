package unnamed

/** Lift functions of the readers' `next` results: the next chunk, or null at the end of the stream. */
object FutureLift {
    @JvmField val forByteStream: (RustBuffer.ByValue) -> ByteArray? = { buffer -> FfiConverters.lift(FfiConverters.OPTIONAL_BYTES, buffer) }

    @JvmField val forTextStream: (RustBuffer.ByValue) -> String? = { buffer -> FfiConverters.lift(FfiConverters.OPTIONAL_STRING, buffer) }
}
