package unnamed

import android.content.Context
import android.content.pm.PackageManager
import com.google.firebase.FirebaseApp

/** Firebase messaging's metadata (QuaberexBridge kind 4): Play services' version, the sender id. */
class MessagingMetadata(private val context: Context) {
    /** The installed Play services' version code, -1 without Play services. */
    fun getGmsVersion(): Int = gmsVersionCode(context) ?: -1

    companion object {
        /** The installed Play services' version code, null without Play services. */
        fun gmsVersionCode(context: Context): Int? = try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo("com.google.android.gms", 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

        /**
         * The app's GCM sender id, else the project number inside an app id of the form
         * `1:<number>:android:<hash>`, else the app id itself.
         */
        @JvmStatic
        fun defaultSenderId(app: FirebaseApp): String? {
            val senderId = app.options.gcmSenderId
            if (senderId != null) {
                return senderId
            }
            val appId = app.options.applicationId
            if (!appId.startsWith("1:")) {
                return appId
            }
            val parts = appId.split(":")
            if (parts.size < 2 || parts[1].isEmpty()) {
                return null
            }
            return parts[1]
        }
    }
}
