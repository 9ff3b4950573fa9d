/*
 * Runs one connection state transition on a CallConnection, chosen by the index fixed at
 * construction. Index 0 publishes the first call state and 6 makes the call active. Index 2 puts
 * it on hold, while 1 ends it as LOCAL and 3 to 5 as REJECTED. Any other index suspends until
 * dialing or ringing has been reached.
 */
package unnamed

import android.telecom.Connection
import android.telecom.DisconnectCause
import android.util.Log

class ConnectionStateJob(
    private val index: Int,
    private val connection: CallConnection,
) {
    suspend fun invoke(): Any {
        return when (index) {
            0 -> {
                // Direction 2 gives DIALING and any other value gives RINGING.
                val callState = if (connection.call.direction == 2) TelecomCallState.DIALING else TelecomCallState.RINGING
                connection.remote.emit(callState)
                Unit
            }

            1 -> {
                try {
                    connection.disconnectHandler(DisconnectCause(DisconnectCause.LOCAL))
                } finally {
                    connection.markDisconnected(DisconnectCause(DisconnectCause.LOCAL))
                    connection.disconnected.complete(Unit)
                }
                Unit
            }

            2 -> {
                try {
                    connection.inactiveAction()
                    connection.setOnHold()
                    connection.setState(TelecomCallState.INACTIVE)
                } catch (exception: Exception) {
                    connection.logError(exception)
                }
                Unit
            }

            3, 4, 5 -> {
                try {
                    // The handler runs only while the connection is ringing; in any other state
                    // only the finally block marks it disconnected.
                    if (connection.state == Connection.STATE_RINGING) {
                        connection.disconnectHandler(DisconnectCause(DisconnectCause.REJECTED))
                    }
                } finally {
                    connection.markDisconnected(DisconnectCause(DisconnectCause.REJECTED))
                    connection.disconnected.complete(Unit)
                }
                Unit
            }

            6 -> {
                try {
                    connection.activeAction()
                    connection.setActive()
                    connection.setState(TelecomCallState.ACTIVE)
                } catch (exception: Exception) {
                    connection.logError(exception)
                }
                Unit
            }

            else -> {
                val tag = connection.tag
                Log.i(tag, "setConnectionActive: mDialingOrRingingStateReached BEFORE")
                connection.dialingOrRingingReached.await()
                // The result of this branch is the Int returned by Log.i, not Unit.
                Log.i(tag, "setConnectionActive: mDialingOrRingingStateReached AFTER")
            }
        }
    }
}
