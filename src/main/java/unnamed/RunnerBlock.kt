package unnamed

/** A block handed to a StorageRunner: kind 3 reads the stored data. */
class RunnerBlock(@JvmField val kind: Int, @JvmField val completion: kotlin.coroutines.Continuation<Any?>?)
