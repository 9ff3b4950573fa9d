package unnamed

/** The answer to one host-API call: the call state, or the error (Pigeon's Result). */
interface CallReply {
    fun success(state: CallState?)

    fun error(error: Throwable)
}
