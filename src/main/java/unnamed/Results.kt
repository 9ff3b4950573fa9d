package unnamed

/** buildRequest's throw helper for a missing argument (Kotlin's requireNotNull). */
object Results {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
