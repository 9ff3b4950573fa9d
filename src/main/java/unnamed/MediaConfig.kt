package unnamed

import android.content.Context
import org.json.JSONObject

/**
 * The call-media settings. Their presence turns on the call diagnostics and limits the media
 * endpoint; forceRelay limits ICE to relay candidates.
 */
class MediaConfig(val forceRelay: Boolean)

/**
 * Reads res/raw/media_config.json. Without that resource, or when it can't be read, there is no
 * config and no diagnostics run.
 */
fun loadMediaConfig(context: Context): MediaConfig? {
    val id = context.resources.getIdentifier("media_config", "raw", context.packageName)
    if (id == 0) return null
    return try {
        val text = context.resources.openRawResource(id).bufferedReader().use { it.readText() }
        MediaConfig(JSONObject(text).optBoolean("forceRelay", false))
    } catch (e: Exception) {
        null
    }
}
