package unnamed

/** Sends the packets of outgoing data streams (the delegate of the native stream writer). */
interface PacketTransport {
    suspend fun sendPackets(list: List<Any?>)
}
