package unnamed

import io.livekit.android.room.participant.Participant

/** The native bindings' options of an outgoing text stream. */
class StreamTextOptions(
    val topic: String,
    val attributes: Map<String, String>,
    val destinationIdentities: List<Participant.Identity?>,
    val id: String,
    val operationType: TextStreamOperationType,
    val version: Int,
    val replyToStreamId: String?,
    val attachedStreamIds: List<String>,
    val totalLength: Long?,
    val generated: Boolean,
    val senderIdentity: String?,
)
