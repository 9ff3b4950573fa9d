package unnamed

/** A scope that replaces the stored value (datastore's WriteScope). */
interface WriteScope {
    suspend fun write(value: Any?)
}
