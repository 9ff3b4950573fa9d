package unnamed

import kotlinx.coroutines.CoroutineDispatcher

/** The room's data streams: packets go out through [engine], on [dispatcher]. */
class DataStreamManager(
    @JvmField val engine: RtcEngine,
    @JvmField val dispatcher: CoroutineDispatcher,
)
