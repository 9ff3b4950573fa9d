package unnamed

/** Why a frame stream failed: [code] 2 when its coroutine was cancelled, 1 for any other failure ([cause]). */
class StreamError(val code: Int, val cause: Throwable? = null)
