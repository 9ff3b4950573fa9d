package unnamed

/** Receives each event of collectEvents' feed. */
fun interface EventHandler {
    suspend fun handle(event: Any?)
}
