package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/** Calls into LiveKit's Rust library: the status check of every call and the async call loop. */
object FfiCalls {
    /** The poll result that says the future is ready. */
    private const val READY: Byte = 0

    private val nextHandle = AtomicLong(0L)
    private val waiting = ConcurrentHashMap<Long, CancellableContinuation<Byte>>()

    /** Resumes the poll that registered [data]. */
    private val wakeUp = FutureCallback { data, pollResult -> waiting.remove(data)?.resume(pollResult) }

    /** Throws what [status] reports: the handler's exception for an error, an IllegalStateException for a panic. */
    @JvmStatic
    fun checkCallStatus(handler: FfiErrorHandler, status: UniffiRustCallStatus) {
        when (status.code) {
            UniffiRustCallStatus.SUCCESS -> return
            UniffiRustCallStatus.ERROR -> throw handler.lift(status.error_buf)
            UniffiRustCallStatus.UNEXPECTED_ERROR -> {
                val buffer = status.error_buf
                val message = if (buffer.len > 0L) FfiConverters.lift(FfiConverters.STRING, buffer) else "Rust panic"
                throw IllegalStateException(message)
            }
            else -> throw IllegalStateException("Unknown rust call status: ${status.code}")
        }
    }

    /**
     * Polls [future] until it is ready, completes it, and lifts its value; the future is freed
     * however this ends.
     */
    suspend fun <T> callAsync(
        future: Long,
        poll: (Long, FutureCallback, Long) -> Unit,
        complete: (Long, UniffiRustCallStatus) -> RustBuffer.ByValue,
        free: (Long) -> Unit,
        lift: (RustBuffer.ByValue) -> T,
        handler: FfiErrorHandler,
    ): T {
        try {
            do {
                val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                    val data = nextHandle.incrementAndGet()
                    waiting[data] = continuation
                    continuation.invokeOnCancellation { waiting.remove(data) }
                    poll(future, wakeUp, data)
                }
            } while (pollResult != READY)
            val status = UniffiRustCallStatus()
            val buffer = complete(future, status)
            checkCallStatus(handler, status)
            return lift(buffer)
        } finally {
            free(future)
        }
    }
}
