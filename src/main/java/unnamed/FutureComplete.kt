package unnamed

/** Complete functions of the readers' `next` futures: the chunk as a Rust buffer. */
object FutureComplete {
    @JvmField val forByteStream: (Long, UniffiRustCallStatus) -> RustBuffer.ByValue =
        { future, status -> UniffiLib.a.ffi_livekit_ffi_rust_future_complete_rust_buffer(future, status) }

    @JvmField val forTextStream: (Long, UniffiRustCallStatus) -> RustBuffer.ByValue =
        { future, status -> UniffiLib.a.ffi_livekit_ffi_rust_future_complete_rust_buffer(future, status) }
}
