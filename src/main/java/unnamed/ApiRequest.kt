package unnamed

import org.json.JSONObject

/** One REST request of the chat channel: a path under the server's base URL, its method and JSON body. */
class ApiRequest(val path: String, val method: String = "GET", val body: JSONObject? = null) {
    /**
     * Kotlin's default-argument form, as QuaberexBridge.buildRequest writes it: `ApiRequest(path, 6)`
     * leaves method and body to their defaults (GET, none).
     */
    constructor(path: String, defaults: Int) : this(path)
}
