/*
 * Runs one of two suspend tasks, chosen by which constructor built the object. Variant 0 answers a
 * chat-notification method call and replies through ChannelResult. Variant 1 passes a
 * RoomSettingsTask to a SerialExecutor and returns its Boolean result. Fields the chosen variant
 * does not use stay null. In the method handler, prepare and settings both create the same message
 * channel before acting. prepare and sync register the push token only when a session exists.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import dev.quaberex.quaberex.R
import java.util.concurrent.CancellationException
import kotlin.Pair

class NotificationCoroutine private constructor(
    private val variant: Int,
    private val call: MethodInvocation?,
    private val handler: ChatNotificationsHandler?,
    private val result: ChannelResult?,
    private val executor: SerialExecutor?,
    private val room: RtcEngine?,
    private val settings: RoomSettings?,
    private val flag: Boolean
) {
    constructor(call: MethodInvocation, handler: ChatNotificationsHandler, result: ChannelResult) :
        this(0, call, handler, result, null, null, null, false)

    constructor(executor: SerialExecutor, settings: RoomSettings, room: RtcEngine, flag: Boolean) :
        this(1, null, null, null, executor, room, settings, flag)

    suspend fun invoke(): Any = when (variant) {
        // The private constructor is reached only through the secondary constructors, which pair
        // variant 0 with these three fields and variant 1 with the other three, so the assertions
        // hold.
        0 -> handleCall(call!!, handler!!, result!!)
        else -> runRoomTask(executor!!, settings!!, room!!)
    }

    private suspend fun handleCall(call: MethodInvocation, handler: ChatNotificationsHandler, result: ChannelResult) {
        val helper = NotificationHelper.instance
        val syncHelper = QuaberexRuntime.instance
        val context = handler.context
        val storage = handler.session
        try {
            when (call.method as String) {
                "takeTap" -> {
                    val tap = handler.pendingTap
                    // Clearing pendingTap makes takeTap consume the tap: a second call returns
                    // null unless pendingTap is set again.
                    handler.pendingTap = null
                    val map = if (tap != null) {
                        mapOf(
                            Pair("chat_id", tap.chatId),
                            Pair("message_id", tap.messageId)
                        )
                    } else {
                        null
                    }
                    result.success(map)
                }
                "status" -> result.success(NotificationHelper.areEnabled(context))
                "prepare" -> {
                    val manager = context.getSystemService(NotificationManager::class.java)!!
                    val name = helper.getString(context, R.string.quaberex_native_channel_messages)
                    // Creating a channel whose id already exists does not duplicate it, so prepare
                    // can be called repeatedly.
                    manager.createNotificationChannel(NotificationChannel("quaberex_chat_messages_v1", name, 4))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older
                        // versions skip the request.
                        handler.permissions.request("android.permission.POST_NOTIFICATIONS")
                    }
                    val enabled = NotificationHelper.areEnabled(context)
                    if (enabled) {
                        if (storage != null) syncHelper.registerPushToken(context, storage, null)
                    }
                    result.success(enabled)
                }
                "sync" -> {
                    if (storage != null) syncHelper.registerPushToken(context, storage, null)
                    result.success(null)
                }
                "settings" -> {
                    val manager = context.getSystemService(NotificationManager::class.java)!!
                    val name = helper.getString(context, R.string.quaberex_native_channel_messages)
                    manager.createNotificationChannel(NotificationChannel("quaberex_chat_messages_v1", name, 4))
                    // Open the channel page when notifications are on, else the app-wide page
                    val intent = if (context.getSystemService(NotificationManager::class.java)!!.areNotificationsEnabled()) {
                        Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                            .putExtra("android.provider.extra.CHANNEL_ID", "quaberex_chat_messages_v1")
                    } else {
                        Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    }
                    context.startActivity(
                        intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine is not reported as a channel
            // error; on the JVM, the coroutine CancellationException is this same
            // java.util.concurrent type.
            throw e
        } catch (e: Exception) {
            // Any other failure becomes one localized error with code chat_notifications. This
            // includes a missing NotificationManager or a method name that is not a String.
            result.error("chat_notifications", helper.getString(context, R.string.quaberex_native_notification_error), null)
        }
    }

    private suspend fun runRoomTask(
        executor: SerialExecutor,
        settings: RoomSettings,
        room: RtcEngine
    ): Boolean {
        val task = RoomSettingsTask(null, executor, settings, room, flag)
        // A null result from the executor becomes false, so callers always get a Boolean.
        val value = executor.run(task) as Boolean?
        return value ?: false
    }
}
