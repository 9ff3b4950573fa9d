package unnamed

/** A data store's reader (androidx datastore): loads the current data and reports its version. */
interface ResultLoader {
    suspend fun load(forceRead: Boolean): LoadResult

    fun retryCounter(): VersionCounter
}
