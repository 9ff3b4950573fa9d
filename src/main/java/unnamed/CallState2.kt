package unnamed

/** The states a Telecom call moves through (core-telecom's CallStateEvent). */
enum class CallState2 {
    DIALING,
    RINGING,
    ACTIVE,
    INACTIVE,
    DISCONNECTED
}
