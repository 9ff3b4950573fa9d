/*
 * Runs room background work chosen by kind. Each branch reads its inputs only from the room it is
 * given, and the scope argument is never used.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import io.livekit.android.util.LoggingLevel
import io.livekit.android.util.LKLog

/**
 * Room background work picked by [kind]:
 * 0 fetches region settings, 1 runs the engine task, 2 and 3 collect room state forever.
 */
class RegionSettingsTask(
    private val room: RoomSession,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                try {
                    // A null provider means there is nothing to fetch, so the branch returns Unit
                    // straight away.
                    val provider = room.regionUrlProvider ?: return Unit
                    provider.fetchRegionSettings()
                } catch (e: Exception) {
                    // Cancellation is rethrown so the coroutine still stops. Other failures are
                    // only logged, and only when WARN is at or above the configured level.
                    if (e is CancellationException) {
                        throw e
                    }
                    val level = LoggingLevel.WARN
                    if (level >= LKLog.loggingLevel) {
                        LKLog.logger?.log(level, e, "could not fetch region settings")
                    }
                }
                return Unit
            }
            1 -> {
                if (room.active) {
                    // The engine task runs in a child scope only while the room is active, and
                    // this branch suspends until that scope finishes.
                    coroutineScope(EngineTask(room, room.engine, null, 4))
                }
                return Unit
            }
            // Each collect suspends until its state flow completes or the coroutine is cancelled,
            // and every value goes to a RoomStateCollector.
            2 -> room.localState.store.flow.collect(RoomStateCollector(room, 1))
            else -> room.remoteState.store.flow.collect(RoomStateCollector(room, 2))
        }
    }
}
