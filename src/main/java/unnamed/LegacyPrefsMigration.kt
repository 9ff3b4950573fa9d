package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * Moves keys of an old SharedPreferences file into a data store (androidx datastore's
 * SharedPreferencesMigration; datastore is not on the class path). [keysToMigrate] null means
 * every key of the file.
 */
class LegacyPrefsMigration(
    @JvmField val context: Context,
    @JvmField val prefsName: String,
    @JvmField var keysToMigrate: MutableSet<String>?,
) {
    @JvmField val sharedPrefs: Lazy<SharedPreferences> = lazy { context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) }
}
