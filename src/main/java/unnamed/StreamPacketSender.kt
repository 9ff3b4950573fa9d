package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import io.livekit.android.util.LoggingLevel as qk0
import io.livekit.android.util.LKLog.Companion as ui1

class StreamPacketSender(val scope: DataStreamManager) : PacketTransport {
    override suspend fun sendPackets(list: List<Any?>) {
        try {
            withContext(scope.dispatcher, PacketSendBlock(list, scope, null))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val level = qk0.WARN
            if (level >= ui1.loggingLevel) {
                ui1.logger?.log(level, e, "Failed to send data stream packets.")
            }
            // When the cause has no message, fixed fallback text is used.
            throw DeliveryException(e.message ?: "Unable to deliver data stream packets.")
        }
    }
}
