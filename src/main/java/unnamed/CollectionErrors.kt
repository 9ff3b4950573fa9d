package unnamed

/** Kotlin's collection index overflow (kotlin.collections.throwIndexOverflow, not public). */
object CollectionErrors {
    @JvmStatic
    fun indexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}
