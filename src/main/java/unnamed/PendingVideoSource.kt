package unnamed

/** A video source with settings ([items]) still to apply to its sender ([update]). */
interface PendingVideoSource {
    val items: Any?

    fun update(items: Any)
}
