/*
 * Poll functions for the readers' next futures; the byte and text streams share one rust_buffer
 * poll entry, because both futures complete with a Rust buffer.
 */
package unnamed

/** Poll functions of the readers' `next` futures. */
object FuturePoll {
    @JvmField val forByteStream: (Long, FutureCallback, Long) -> Unit =
        { future, callback, data -> UniffiLib.a.ffi_livekit_ffi_rust_future_poll_rust_buffer(future, callback, data) }

    @JvmField val forTextStream: (Long, FutureCallback, Long) -> Unit =
        { future, callback, data -> UniffiLib.a.ffi_livekit_ffi_rust_future_poll_rust_buffer(future, callback, data) }
}
