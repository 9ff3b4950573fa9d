package unnamed

/**
 * The value kept in a store's file: string preferences by name. `Result2(true)` is the empty,
 * frozen default that a missing file reads as.
 */
class Result2(@JvmField val frozen: Boolean) {
    @JvmField
    val values: MutableMap<String, String> = LinkedHashMap()
}
