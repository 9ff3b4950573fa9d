package unnamed

/** Free functions of the readers' `next` futures. */
object FutureFree {
    @JvmField val forByteStream: (Long) -> Unit = { future -> UniffiLib.a.ffi_livekit_ffi_rust_future_free_rust_buffer(future) }

    @JvmField val forTextStream: (Long) -> Unit = { future -> UniffiLib.a.ffi_livekit_ffi_rust_future_free_rust_buffer(future) }
}
