package unnamed

/** androidx core-telecom's CallsManager, as far as addCallPausing uses it: its log tag. */
object CallRegistry {
    const val TAG = "CallsManager"
}
