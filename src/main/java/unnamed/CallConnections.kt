package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The Telecom connections of the calls in progress, by call id: the call service adds one when it
 * registers a call, and the connection service hands it to Telecom.
 */
object CallConnections {
    private val connections = ConcurrentHashMap<String, CallConnection>()

    fun add(callId: String, connection: CallConnection) {
        connections[callId] = connection
    }

    operator fun get(callId: String): CallConnection? = connections[callId]

    fun remove(callId: String, connection: CallConnection) {
        connections.remove(callId, connection)
    }

    /** A connection is alive from its registration until it is disconnected. */
    fun isAlive(callId: String): Boolean {
        val connection = connections[callId] ?: return false
        return !connection.disconnected.isCompleted
    }
}
