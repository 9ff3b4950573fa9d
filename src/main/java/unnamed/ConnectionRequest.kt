package unnamed

import android.net.Uri

/**
 * What a call is registered with Telecom as (core-telecom's CallAttributesCompat): its address,
 * direction (1 incoming, 2 outgoing) and type (1 audio, 2 video).
 */
class ConnectionRequest(
    @JvmField val uri: Uri,
    @JvmField val direction: Int,
    @JvmField val callType: Int
)
