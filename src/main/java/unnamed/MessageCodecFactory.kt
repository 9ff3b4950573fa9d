package unnamed

/**
 * The initializer of the lazily created Pigeon codec ([kind] is the lambda group's id; 0, the only
 * one, gives [NativeCallsCodec]).
 */
class MessageCodecFactory(val kind: Int) : () -> MessageCodec {
    override fun invoke(): MessageCodec = NativeCallsCodec()
}
