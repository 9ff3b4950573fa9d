package unnamed

/** Open data streams by id, and the one being written. */
class StreamRegistry {
    @JvmField var current: Any? = null
    @JvmField val entries: MutableMap<String, Any?> = LinkedHashMap()
}
