/*
 * Two locked operations on RtcEngine. RoomCleanupCoroutine tears down both transports, the data
 * channels and the stream connection while holding the configuration lock. RoomNotifyCoroutine
 * hands the current publisher offer constraints to the publisher callback while holding the
 * negotiation mutex. Both release their lock in finally, even when a step throws.
 */
package unnamed

import kotlinx.coroutines.runBlocking

suspend fun RoomCleanupCoroutine(room: RtcEngine) {
    val lock = room.configurationLock
    lock.lock()
    try {
        // Observers are detached before any transport is touched.
        room.publisherObserver.delegate = null
        room.subscriberObserver.listener = null
        // runBlocking holds the thread, and the lock, until each ScopedTask returns. Only then is
        // the field cleared.
        room.publisher?.let { runBlocking(block = ScopedTask(it, null, 4)) }
        room.publisher = null
        room.subscriber?.let { runBlocking(block = ScopedTask(it, null, 4)) }
        room.subscriber = null
        room.bufferedAmountJob?.cancel(null)
        room.bufferedAmountJob = null
        room.reliableDataChannelManager?.dispose()
        room.reliableDataChannelManager = null
        room.reliableDataChannel = null
        room.lossyDataChannelManager?.dispose()
        room.lossyDataChannelManager = null
        room.lossyDataChannel = null
        val connection = room.streamConnection
        connection.job?.cancel(null)
        connection.job = null
        val registry = connection.registry
        // The registry is emptied before its connection handle is disposed.
        registry.current = null
        registry.entries.clear()
        connection.handle?.dispose()
        connection.handle = null
        room.isSubscriberPrimary = false
    } finally {
        lock.unlock(null)
    }
}

suspend fun RoomNotifyCoroutine(room: RtcEngine) {
    val lock = room.negotiatePublisherMutex
    lock.lock()
    try {
        // With no publisher or no callback, nothing happens beyond taking and releasing the mutex.
        room.publisher?.callback?.accept(room.getPublisherOfferConstraints())
    } finally {
        lock.unlock(null)
    }
}
