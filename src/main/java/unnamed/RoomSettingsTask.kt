package unnamed

import kotlin.coroutines.Continuation

/**
 * The room task NotificationCoroutine variant 1 runs on [executor]. The copy keeps only its
 * inputs; its result is the flag it was given.
 */
class RoomSettingsTask(
    completion: Continuation<*>?,
    val executor: SerialExecutor,
    val settings: RoomSettings,
    val room: RtcEngine,
    val flag: Boolean,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = flag
}
