/*
 * Sends data stream packets on the manager's dispatcher through PacketSendBlock. Cancellation is
 * rethrown unchanged so the coroutine stops normally. Any other exception is logged at WARN when
 * LKLog's level allows and is rethrown as a DeliveryException.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import io.livekit.android.util.LoggingLevel
import io.livekit.android.util.LKLog

class StreamPacketSender(val scope: DataStreamManager) : PacketTransport {
    override suspend fun sendPackets(list: List<Any?>) {
        try {
            withContext(scope.dispatcher, PacketSendBlock(list, scope, null))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val level = LoggingLevel.WARN
            if (level >= LKLog.loggingLevel) {
                LKLog.logger?.log(level, e, "Failed to send data stream packets.")
            }
            throw DeliveryException(e.message ?: "Unable to deliver data stream packets.")
        }
    }
}
