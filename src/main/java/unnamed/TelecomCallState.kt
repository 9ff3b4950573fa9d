package unnamed

/** The states a Telecom call moves through (core-telecom's CallStateEvent). */
enum class TelecomCallState {
    DIALING,
    RINGING,
    ACTIVE,
    INACTIVE,
    DISCONNECTED
}
