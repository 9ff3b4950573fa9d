package unnamed

/** Callback of a message sent through a MessageClient (the library is not identified; nothing calls a member). */
interface MessageCallback
