/*
 * Posts a ringing call notification as soon as it is constructed and cancels it on dismiss. The
 * constructor makes sure the ringtone channel exists and builds two pending intents that carry the
 * call id as their data URI. It then posts one ongoing call-category notification. Its
 * full-screen, tap and Accept targets all open the incoming-call screen, while Decline goes to the
 * call service.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import dev.quaberex.native_calls.IncomingCallActivity
import dev.quaberex.native_calls.QuaberexCallService
import dev.quaberex.quaberex.R

/**
 * The ringing alert of an incoming call: a notification on the calls channel (its ringtone) with a
 * full-screen intent to IncomingCallActivity and a Decline action for the call service. It stays
 * until [dismiss].
 */
class IncomingAlert(private val context: Context, @JvmField val callId: String, video: Boolean, callerName: String) {
    companion object {
        /**
         * The id is fixed, so a second alert replaces the first, and dismiss cancels whichever
         * alert is showing, whatever its callId.
         */
        const val NOTIFICATION_ID = 7002
    }

    @JvmField
    val notification: Notification

    init {
        QuaberexRuntime.createRingtoneChannel(context)
        // Using the call id as the URI gives each call's intents distinct data. Because of that,
        // FLAG_UPDATE_CURRENT with request code 0 does not reuse another call's pending intent.
        val data = Uri.parse("quaberex:$callId")
        val screen = PendingIntent.getActivity(
            context,
            0,
            Intent(context, IncomingCallActivity::class.java).setData(data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val decline = PendingIntent.getService(
            context,
            0,
            Intent(context, QuaberexCallService::class.java).setAction("decline").setData(data),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val label = QuaberexRuntime.instance.getString(
            context,
            if (video) R.string.quaberex_native_visual_incoming_video else R.string.quaberex_native_visual_incoming_audio
        )
        notification = Notification.Builder(context, "quaberex_calls")
            .setSmallIcon(R.drawable.quaberex_pick_up)
            .setContentTitle(callerName)
            .setContentText(label)
            .setCategory(Notification.CATEGORY_CALL)
            .setOngoing(true)
            .setFullScreenIntent(screen, true)
            .setContentIntent(screen)
            .addAction(
                Notification.Action.Builder(
                    null,
                    QuaberexRuntime.instance.getString(context, R.string.quaberex_native_decline),
                    decline
                ).build()
            )
            .addAction(
                Notification.Action.Builder(
                    null,
                    QuaberexRuntime.instance.getString(context, R.string.quaberex_native_visual_accept),
                    screen
                ).build()
            )
            .build()
        // FLAG_INSISTENT makes the alert sound repeat until the notification is cancelled or the
        // notification window is opened.
        notification.flags = notification.flags or Notification.FLAG_INSISTENT
        // If no NotificationManager is available, posting is skipped without an error.
        context.getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification)
    }

    fun dismiss() {
        // The same fixed id is used here, so this cancels the current call alert whichever
        // instance posted it.
        context.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
    }
}
