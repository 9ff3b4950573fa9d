package unnamed

/** The native (uniffi) manager of a room's outgoing data streams. */
interface OutgoingDataStreamManager {
    suspend fun streamText(options: StreamTextOptions): Any?
}
