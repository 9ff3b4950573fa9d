package unnamed

/** The data store whose reads GuardedCallContinuation runs (datastore's DataStoreImpl role). */
interface DataStoreCore {
    /** Reads the stored data, with or without the file lock held. */
    suspend fun execute(locked: Boolean): CallOutcome

    /** The store's version counter. */
    fun attemptCounter(): AttemptCounter

    /** Runs blocks against the storage. */
    val runner: Lazy<StorageRunner>
}
