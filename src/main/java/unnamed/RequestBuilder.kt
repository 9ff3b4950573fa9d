package unnamed

import okhttp3.HttpUrl
import okhttp3.RequestBody

/**
 * The builder of QuaberexBridge's request (kind 8, OkHttp's Request.Builder, whose fields are
 * internal to OkHttp): what createChannelConfig copies from a request.
 */
class RequestBuilder {
    var url: HttpUrl? = null
    var method: String = "GET"

    /** The headers' builder (Headers.newBuilder()). */
    var headers: Any? = null
    var body: RequestBody? = null
    var tags: MutableMap<Any?, Any?> = LinkedHashMap()
}
