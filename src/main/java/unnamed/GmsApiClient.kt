package unnamed

import android.content.Context

/**
 * The Play services API client that QuaberexBridge's token fetch (kind 4) keeps beside its RPC
 * client; nothing calls it.
 */
class GmsApiClient(context: Context, api: Any, options: ApiOptions, settings: ApiSettings) {
    companion object {
        /** The API the client stands for. */
        @JvmField
        val API: Any = Any()
    }
}
