package unnamed

/** A scope over a stored file that can be closed (datastore's ReadScope). */
interface CloseableScope {
    fun close()
}
