package unnamed

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * Writes one diagnostics record of a call to the log. CallController only calls it while
 * mediaConfig is present.
 */
object CallDiagnostics {
    const val TAG = "CallDiagnostics"

    /**
     * The record is built by [build]: a stage name becomes {"event":"wan_android_incoming",
     * "stage":...} (TaskWrapper's default kind), a JSONObject (WanStatsTask) is taken as it is.
     * A record that fails to build is dropped, so diagnostics never break the call.
     */
    @JvmStatic
    fun record(context: Context, callId: String, build: () -> Any?) {
        val record = try {
            when (val value = build()) {
                is JSONObject -> value
                is String -> TaskWrapper(3, value).call() as JSONObject
                else -> return
            }
        } catch (e: Exception) {
            Log.w(TAG, "diagnostics record dropped", e)
            return
        }
        record.put("callId", callId)
        Log.i(TAG, record.toString())
    }
}
