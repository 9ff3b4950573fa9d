/*
 * The call state as one Pigeon record. It is sent as a 16-element list whose positions toList
 * writes and fromList reads.
 */
package unnamed

/**
 * The call state answered to every command and sent on every change (Pigeon data class). Fields in
 * the order CallController.buildState gives them; written and read as a list.
 */
data class CallState(
    @JvmField val revision: Long,
    @JvmField val state: String,
    @JvmField val micMuted: Boolean,
    @JvmField val speakerOn: Boolean,
    @JvmField val callId: String?,
    @JvmField val caller: String?,
    @JvmField val callee: String?,
    @JvmField val accountId: String?,
    @JvmField val reason: String?,
    /** JSON array text. */
    @JvmField val participants: String,
    @JvmField val videoState: String?,
    @JvmField val videoRequestId: String?,
    @JvmField val videoRequestedBy: String?,
    @JvmField val cameraOn: Boolean?,
    @JvmField val hasVideoTrack: Boolean?,
    @JvmField val media: String?,
) {
    /**
     * The element order must match the indices in fromList; moving a field in one means moving it
     * in the other.
     */
    fun toList(): List<Any?> = listOf(
        revision, state, micMuted, speakerOn, callId, caller, callee, accountId, reason, participants,
        videoState, videoRequestId, videoRequestedBy, cameraOn, hasVideoTrack, media,
    )

    companion object {
        // A list shorter than 16 throws IndexOutOfBoundsException, and a wrong element type throws
        // ClassCastException. revision goes through Number so that a value decoded as Int, such as
        // 7, still becomes 7L.
        @JvmStatic
        fun fromList(list: List<Any?>): CallState = CallState(
            (list[0] as Number).toLong(),
            list[1] as String,
            list[2] as Boolean,
            list[3] as Boolean,
            list[4] as String?,
            list[5] as String?,
            list[6] as String?,
            list[7] as String?,
            list[8] as String?,
            list[9] as String,
            list[10] as String?,
            list[11] as String?,
            list[12] as String?,
            list[13] as Boolean?,
            list[14] as Boolean?,
            list[15] as String?,
        )
    }
}
