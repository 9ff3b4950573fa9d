package unnamed

/**
 * Pigeon host API NativeCallsApi: the call commands the Dart side sends. VideoPlugin implements it;
 * [setUp] sets it up on a messenger.
 */
interface NativeCallsApi {
    /** Runs [request] and answers the resulting call state, or the error, through [reply]. */
    fun handleCommand(request: CallRequest, reply: CallReply)

    companion object {
        /** The codec of this API, created on first use. */
        val codec: MessageCodec by lazy(MessageCodecFactory(0))
    }
}
