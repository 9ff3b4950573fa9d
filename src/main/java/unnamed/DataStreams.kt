package unnamed

/**
 * A room's data streams: the outgoing manager is made once, under [lock], by [createOutgoing]
 * through [nativeLoader], and never after [closed].
 */
class DataStreams(
    val nativeLoader: NativeLoader,
    val createOutgoing: () -> OutgoingDataStreamManager,
) {
    val lock = Any()
    var closed = false
    var outgoingManager: OutgoingDataStreamManager? = null
}
