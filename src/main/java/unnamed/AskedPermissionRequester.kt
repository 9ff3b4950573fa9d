package unnamed

import android.content.SharedPreferences

/**
 * Asks for a permission through [delegate] after writing its "asked before" flag, which
 * PermissionManager.getStatus reads to tell "denied" from "notDetermined".
 */
class AskedPermissionRequester(
    private val prefs: SharedPreferences,
    private val delegate: PermissionRequester,
) : PermissionRequester {
    override suspend fun request(permission: String): Boolean {
        prefs.edit().putBoolean(permission, true).apply()
        return delegate.request(permission)
    }
}
