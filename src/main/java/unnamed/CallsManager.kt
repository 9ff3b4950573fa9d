package unnamed

import android.content.Context
import android.os.Bundle
import android.telecom.DisconnectCause
import android.telecom.TelecomManager
import android.telecom.VideoProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The call service's link to Android's call system (core-telecom's CallsManager, written on
 * android.telecom): [prepare] registers the app's self-managed phone account, [register] adds a
 * call and holds it until its connection is disconnected.
 */
class CallsManager(private val context: Context, private val scope: CoroutineScope) {
    private fun telecom(): TelecomManager {
        return context.getSystemService(TelecomManager::class.java) ?: error("Telecom unavailable")
    }

    /** Registers the app's self-managed phone account (registerAppWithTelecom). */
    fun prepare() {
        if (!TelecomSupport.registerPhoneAccount(context)) error("Phone account unavailable")
    }

    /**
     * Adds the call to Telecom and runs [block] while the call lasts; returns once the call's
     * connection is disconnected, and throws when Telecom refused it.
     */
    suspend fun register(
        request: ConnectionRequest,
        onAnswer: suspend (Int) -> Unit,
        onDisconnect: suspend (DisconnectCause) -> Unit,
        onSetActive: suspend () -> Unit,
        onSetInactive: suspend () -> Unit,
        block: suspend CoroutineScope.() -> Unit
    ) {
        val callId = request.uri.schemeSpecificPart
        val connection = CallConnection(callId, request, onAnswer, onDisconnect, onSetActive, onSetInactive, scope)
        CallConnections.add(callId, connection)
        try {
            val handle = CallConnectionService.phoneAccountHandle(context)
            val callExtras = Bundle()
            callExtras.putString(CallConnectionService.EXTRA_CALL_ID, callId)
            if (request.direction == 1) {
                val extras = Bundle()
                extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, request.uri)
                extras.putBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, callExtras)
                telecom().addNewIncomingCall(handle, extras)
            } else {
                val extras = Bundle()
                extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle)
                extras.putInt(
                    TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                    if (request.callType == 2) VideoProfile.STATE_BIDIRECTIONAL else VideoProfile.STATE_AUDIO_ONLY
                )
                extras.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, callExtras)
                telecom().placeCall(request.uri, extras)
            }
            coroutineScope {
                val session = launch { block(this) }
                connection.disconnected.await()
                session.cancel()
            }
            if (connection.refused) throw IllegalStateException("Telecom refused the call")
        } finally {
            // A registration that ends any other way (cancelled, failed) disconnects the call too.
            connection.markDisconnected(DisconnectCause(DisconnectCause.LOCAL))
            connection.disconnected.complete(Unit)
            CallConnections.remove(callId, connection)
        }
    }
}
