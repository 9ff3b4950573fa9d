package unnamed

/** Something whose value is loaded by suspending. */
fun interface AsyncSource {
    suspend fun load(): Any?
}
