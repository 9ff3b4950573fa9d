package unnamed

import android.content.Context
import android.content.Intent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The chat notifications channel (ChatNotificationsHandler): each call runs NotificationCoroutine
 * in [scope], and the chat that a tapped chat notification opened the app with waits in
 * [pendingTap] until takeTap.
 */
class Notifier(
    messenger: MessageChannelHandler,
    val context: Context,
    /** The API client; cleared on logout, so no chat push is registered for a signed-out user. */
    var session: SessionManager?,
    val permissions: PermissionRequester,
) : MethodCallHandler, NewIntentListener {
    class Tap(val chatId: String, val messageId: String?)

    val channel = PlatformChannel(messenger, "dev.quaberex/chat-notifications")
    val job = SupervisorJob()
    val scope = CoroutineScope(job + Dispatchers.Main.immediate)
    var pendingTap: Tap? = null

    init {
        channel.setHandler(this)
    }

    override fun onMethodCall(call: MethodInvocation, result: ChannelResult) {
        scope.launch { NotificationCoroutine(call, this@Notifier, result).invoke() }
    }

    /**
     * Takes the tap that a chat notification put into [intent] (extras chat_id and message_id).
     * The extras are removed, so the same intent handed over again gives no second tap.
     */
    fun handleIntent(intent: Intent): Boolean {
        val chatId = intent.getStringExtra(EXTRA_CHAT_ID)
        if (chatId.isNullOrEmpty()) return false
        pendingTap = Tap(chatId, intent.getStringExtra(EXTRA_MESSAGE_ID))
        intent.removeExtra(EXTRA_CHAT_ID)
        intent.removeExtra(EXTRA_MESSAGE_ID)
        return true
    }

    override fun onNewIntent(intent: Intent): Boolean = handleIntent(intent)

    companion object {
        /** The extras a chat notification's tap intent carries. */
        const val EXTRA_CHAT_ID = "chat_id"
        const val EXTRA_MESSAGE_ID = "message_id"
    }
}
