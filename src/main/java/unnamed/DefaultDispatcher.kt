package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatchers.Default under the name QuaberexBridge reads it (`DispatcherRegistry.defaultDispatcher`). */
val Dispatchers.defaultDispatcher: CoroutineDispatcher
    get() = Default
