/*
 * Hands Telecom the connection of a call that CallsManager.register has already put in
 * CallConnections. The lookup key is the call id, read from the request. A call that is missing or
 * already disconnected gets a failed connection instead. When Telecom cannot create the
 * connection, the registered one is marked refused and disconnected with cause BUSY, which ends
 * register's wait and makes it throw.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.telecom.Connection
import android.telecom.ConnectionRequest as TelecomConnectionRequest
import android.telecom.ConnectionService
import android.telecom.DisconnectCause
import android.telecom.PhoneAccountHandle

/**
 * The connection service of the app's self-managed phone account: Telecom asks it for the
 * connection of a call the call service registered, found by the call id in the request.
 */
class CallConnectionService : ConnectionService() {
    companion object {
        const val EXTRA_CALL_ID = "callId"

        @JvmStatic
        fun phoneAccountHandle(context: Context): PhoneAccountHandle {
            // The account id is fixed, so register's placeCall and addNewIncomingCall and this
            // service all name the same phone account.
            return PhoneAccountHandle(ComponentName(context, CallConnectionService::class.java), "quaberex")
        }

        private fun callIdOf(request: TelecomConnectionRequest?): String? {
            // The id comes from the extras first, then from the address; register builds the
            // address so its scheme-specific part is the id. A null request or one with neither
            // gives null.
            return request?.extras?.getString(EXTRA_CALL_ID) ?: request?.address?.schemeSpecificPart
        }
    }

    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: TelecomConnectionRequest?
    ): Connection {
        return connectionFor(request)
    }

    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: TelecomConnectionRequest?
    ): Connection {
        return connectionFor(request)
    }

    override fun onCreateIncomingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: TelecomConnectionRequest?
    ) {
        refused(request)
    }

    override fun onCreateOutgoingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: TelecomConnectionRequest?
    ) {
        refused(request)
    }

    private fun connectionFor(request: TelecomConnectionRequest?): Connection {
        val callId = callIdOf(request)
        val connection = callId?.let { CallConnections[it] }
        // An unknown id, or a connection whose disconnected signal has already completed, gets a
        // failed connection with cause ERROR.
        if (connection == null || connection.disconnected.isCompleted) {
            return Connection.createFailedConnection(DisconnectCause(DisconnectCause.ERROR))
        }
        return connection
    }

    /** Telecom refused the call (for example another call is going on): its registration ends. */
    private fun refused(request: TelecomConnectionRequest?) {
        val connection = callIdOf(request)?.let { CallConnections[it] } ?: return
        // refused must be set before disconnected completes, because register checks it right
        // after that wait ends and throws.
        connection.refused = true
        connection.markDisconnected(DisconnectCause(DisconnectCause.BUSY))
        // Completing the signal wakes register, which cancels the call's block.
        connection.disconnected.complete(Unit)
    }
}
