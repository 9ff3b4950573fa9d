package unnamed

import android.content.Context
import java.io.IOException

/** SharedPreferences files on disk. */
object PrefsFiles {
    /** Deletes the preferences file [name]; throws when it cannot be deleted. */
    @JvmStatic
    fun delete(context: Context, name: String) {
        if (!context.deleteSharedPreferences(name)) {
            throw IOException("Unable to delete SharedPreferences: $name")
        }
    }
}
