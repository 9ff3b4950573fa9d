package unnamed

/** Dagger's Lazy, of any value (QuaberexBridge kind 2). */
typealias LazyInstance = dagger.Lazy<Any?>
