package unnamed

import unnamed.RtcEngine as a
import kotlinx.coroutines.runBlocking

suspend fun RoomCleanupCoroutine(room: a) {
    val lock = room.O
    // The lock is released in finally, so a failure partway through still unlocks it.
    lock.lock()
    try {
        room.w.delegate = null
        room.x.listener = null
        // Each reference is released before it is set to null.
        room.y?.let { runBlocking(block = ScopedTask(it, null, 4)) }
        room.y = null
        room.z?.let { runBlocking(block = ScopedTask(it, null, 4)) }
        room.z = null
        room.E?.cancel(null)
        room.E = null
        room.D?.dispose()
        room.D = null
        room.A = null
        room.F?.dispose()
        room.F = null
        room.B = null
        val connection = room.C
        connection.job?.cancel(null)
        connection.job = null
        val registry = connection.registry
        registry.current = null
        registry.entries.clear()
        connection.handle?.dispose()
        connection.handle = null
        room.K = false
    } finally {
        lock.unlock(null)
    }
}

suspend fun RoomNotifyCoroutine(room: a) {
    val lock = room.P
    lock.lock()
    try {
        room.y?.callback?.accept(room.j())
    } finally {
        lock.unlock(null)
    }
}
