package unnamed

/** A mutable cell shared with a coroutine, which writes its latest value here. */
class ValueRef {
    @JvmField var value: Any? = null
}
