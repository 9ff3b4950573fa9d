package unnamed

/** Makes a data streams part with the native library; kind 1 is the outgoing manager. */
class DataStreamsInitializer(private val streams: DataStreams, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = streams.createOutgoing()
}
