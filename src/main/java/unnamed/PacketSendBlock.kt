package unnamed

import kotlinx.coroutines.CoroutineScope

/** Sends each encoded data packet of [list], in order, through the manager's engine. */
class PacketSendBlock(
    private val list: List<Any?>,
    private val manager: DataStreamManager,
    private val completion: Any?,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        for (packet in list) {
            manager.engine.sendData(packet as ByteArray)
        }
        return Unit
    }
}
