package unnamed

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.json.JSONTokener
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's REST client: one per CallController, shared by every channel that talks to the server.
 * Its state (the server's base URL, the signed-in account, device and bearer token, the push token
 * and a call termination still to be sent) lives in SharedPreferences, so it survives a restart.
 *
 * Sign-in enrolls this device with a sign-in code: `POST devices {code, name}` answers
 * `{accountId, deviceId, token}`; every later request carries `Authorization: Bearer <token>`.
 */
class SessionManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("quaberex_session", Context.MODE_PRIVATE)

    /** The server's base URL, for example http://127.0.0.1:8080/ (CONFIGURE). */
    fun configure(baseUrl: String) {
        prefs.edit().putString("base_url", baseUrl).apply()
    }

    /**
     * Enrolls this device for the account of [code] (ENROLL). Every sign-in gives a new device id.
     * A termination saved for another account is dropped, since this account can't send it.
     */
    suspend fun signIn(code: String) {
        val body = JSONObject().put("code", code).put("name", Build.MODEL)
        val session = exchange("devices", "POST", body, null) as JSONObject
        val accountId = session.getString("accountId")
        val editor = prefs.edit()
            .putString("account_id", accountId)
            .putString("device_id", session.getString("deviceId"))
            .putString("token", session.getString("token"))
        if (accountId != prefs.getString("account_id", null)) {
            editor.remove("pending_call_id").remove("pending_action")
        }
        editor.apply()
    }

    /** Forgets the account, device, token and saved termination; the server and push token stay. */
    fun signOut() {
        prefs.edit()
            .remove("account_id")
            .remove("device_id")
            .remove("token")
            .remove("pending_call_id")
            .remove("pending_action")
            .apply()
    }

    fun isAuthenticated(): Boolean = prefs.getString("token", null) != null

    fun getAccountId(): String? = prefs.getString("account_id", null)

    /** The device session: new on every sign-in, null when signed out. */
    fun getDeviceId(): String? = prefs.getString("device_id", null)

    fun getPushToken(): String? = prefs.getString("push_token", null)

    fun setPushToken(token: String) {
        prefs.edit().putString("push_token", token).apply()
    }

    /** The call id and action of a termination that the server has not confirmed yet. */
    fun pendingTermination(): Pair<String, String>? {
        val callId = prefs.getString("pending_call_id", null) ?: return null
        val action = prefs.getString("pending_action", null) ?: return null
        return callId to action
    }

    fun savePendingTermination(callId: String, action: String) {
        prefs.edit().putString("pending_call_id", callId).putString("pending_action", action).apply()
    }

    /** Only the termination saved for [callId] is cleared. */
    fun clearPendingTermination(callId: String) {
        if (prefs.getString("pending_call_id", null) == callId) {
            prefs.edit().remove("pending_call_id").remove("pending_action").apply()
        }
    }

    /**
     * Sends [body] (if any) to [path] under the server's base URL with the bearer token, and
     * answers the response's JSON: a JSONObject or a JSONArray. A status outside 2xx throws
     * HttpStatusException.
     */
    suspend fun authenticatedRequest(path: String, method: String = "GET", body: JSONObject? = null): Any =
        exchange(path, method, body, prefs.getString("token", null))

    private suspend fun exchange(path: String, method: String, body: JSONObject?, token: String?): Any =
        withContext(Dispatchers.IO) {
            val base = prefs.getString("base_url", null) ?: error("No server configured")
            val connection = URL(base.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                connection.setRequestProperty("Accept", "application/json")
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer $token")
                }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val status = connection.responseCode
                if (status !in 200..299) {
                    throw HttpStatusException(status)
                }
                val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                if (text.isBlank()) JSONObject() else JSONTokener(text).nextValue()
            } finally {
                connection.disconnect()
            }
        }
}
