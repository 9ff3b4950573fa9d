package unnamed

/** A store's version counter. */
interface AttemptCounter {
    fun current(): Int
}
