package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.telecom.PhoneAccount
import android.telecom.TelecomManager

/**
 * The app's self-managed phone account in Android's Telecom (the handle of
 * [CallConnectionService], where the call service's calls live).
 */
object TelecomSupport {
    /** True when the device offers connection services and a TelecomManager. */
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE) &&
            context.getSystemService(TelecomManager::class.java) != null

    /**
     * Registers (or updates) the self-managed account and answers whether Telecom now holds it.
     * Telecom's SecurityException (no MANAGE_OWN_CALLS) or IllegalArgumentException reach the
     * caller.
     */
    @JvmStatic
    fun registerPhoneAccount(context: Context): Boolean {
        val telecom = context.getSystemService(TelecomManager::class.java) ?: return false
        val handle = CallConnectionService.phoneAccountHandle(context)
        val account = PhoneAccount.builder(handle, "Quaberex")
            .setCapabilities(
                PhoneAccount.CAPABILITY_SELF_MANAGED or PhoneAccount.CAPABILITY_VIDEO_CALLING or
                    PhoneAccount.CAPABILITY_SUPPORTS_VIDEO_CALLING
            )
            .addSupportedUriScheme("quaberex")
            .build()
        telecom.registerPhoneAccount(account)
        return telecom.getPhoneAccount(handle) != null
    }
}
