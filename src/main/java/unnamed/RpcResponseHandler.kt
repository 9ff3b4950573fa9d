/*
 * Matches RPC response text streams to pending requests by their lk.rpc_request_id attribute. It
 * calls the stored callback with either the payload or an RpcError. pending maps request ids to
 * callbacks of type (String?, RpcError?) -> Unit. completeRequest and failRequest both remove the
 * entry before calling it, so a callback runs at most once. Both maps are synchronized, so single
 * get and remove calls are atomic.
 */
package unnamed

import io.livekit.android.room.datastream.incoming.TextStreamReceiver
import io.livekit.android.room.datastream.outgoing.OutgoingDataStreamManager
import io.livekit.android.rpc.RpcError
import io.livekit.android.util.LoggingLevel
import io.livekit.android.util.LKLog
import java.util.Collections
import java.util.LinkedHashMap

/**
 * Handles incoming RPC responses.
 */
class RpcResponseHandler(
    room: RtcEngine,
    token: OutgoingDataStreamManager,
) {
    val handlers: MutableMap<String, Any> = Collections.synchronizedMap(LinkedHashMap())
    val pending: MutableMap<String, Any> = Collections.synchronizedMap(LinkedHashMap())

    suspend fun readResponse(reader: TextStreamReceiver, ) {
        // A missing or empty id is logged as a warning and the stream is dropped unread.
        val requestId = reader.info.attributes["lk.rpc_request_id"]
        if (requestId.isNullOrEmpty()) {
            if (LoggingLevel.WARN >= LKLog.loggingLevel) {
                LKLog.logger?.log(LoggingLevel.WARN, null, "RPC response stream malformed: lk.rpc_request_id not set.")
            }
            return
        }

        // An id with no pending entry is reported as unexpected, and its payload is never read.
        if (pending[requestId] == null) {
            Failures.unexpected()
            return
        }

        val payload = try {
            // Chunks are joined with no separator, so ["ab", "c"] gives "abc".
            reader.readAll().joinToString("")
        } catch (e: Throwable) {
            if (LoggingLevel.WARN >= LKLog.loggingLevel) {
                LKLog.logger?.log(LoggingLevel.WARN, e, "Error reading RPC response payload for $requestId")
            }
            // A read failure fails the request with code 1500 and keeps the cause.
            failRequest(requestId, RpcError(1500, "Application error in method handler", "Error reading RPC response payload", e))
            return
        }

        completeRequest(requestId, payload)
    }

    fun completeRequest(requestId: String, payload: String) {
        // Removing before calling means a second response for the same id finds nothing and is
        // only logged.
        val handler = pending.remove(requestId)
        if (handler == null) {
            if (LoggingLevel.ERROR >= LKLog.loggingLevel) {
                LKLog.logger?.log(LoggingLevel.ERROR, null, "Response received for unexpected RPC request, id = $requestId")
            }
            return
        }

        (handler as (String?, RpcError?) -> Unit)(payload, null)
    }

    fun failRequest(requestId: String, error: RpcError) {
        // As in completeRequest, the entry is removed first, so an error after success is logged
        // instead of delivered.
        val handler = pending.remove(requestId)
        if (handler == null) {
            if (LoggingLevel.ERROR >= LKLog.loggingLevel) {
                LKLog.logger?.log(LoggingLevel.ERROR, null, "Error response received for unexpected RPC request, id = $requestId")
            }
        } else {
            (handler as (String?, RpcError?) -> Unit)(null, error)
        }
    }
}
