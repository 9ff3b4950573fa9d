package unnamed

/** The data store's coordinator: counts the writes (datastore's version). */
interface VersionCounter {
    suspend fun count(): Int
}
