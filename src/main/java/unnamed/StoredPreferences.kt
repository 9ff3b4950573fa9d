package unnamed

/**
 * The value kept in a store's file: string preferences by name. `StoredPreferences(true)` is the empty,
 * frozen default that a missing file reads as.
 */
class StoredPreferences(@JvmField val frozen: Boolean) {
    @JvmField
    val values: MutableMap<String, String> = LinkedHashMap()
}
