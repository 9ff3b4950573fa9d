package unnamed

/** Told of each room state value; [kind] 1 for the local participant, 2 for the remote ones. */
fun interface RoomStateListener {
    fun onRoomState(kind: Int, value: Any?)
}
