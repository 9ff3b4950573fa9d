package unnamed

import io.livekit.android.room.datastream.TextStreamInfo
import io.livekit.android.room.participant.Participant

/** A text stream to open: its topic, attributes, receivers, id, operation and attachments. */
class TextStreamRequest(
    val topic: String,
    val attributes: Map<String, String>,
    val destinations: List<Participant>,
    val id: String,
    val operation: TextStreamInfo.OperationType,
    val attachedStreamIds: List<String>,
)
