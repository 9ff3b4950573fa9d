package unnamed

/** Runs a block against a store's storage and gives back what it read. */
interface StorageRunner {
    suspend fun run(block: RunnerBlock): Any?
}
