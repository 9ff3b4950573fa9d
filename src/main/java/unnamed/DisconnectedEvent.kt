package unnamed

/** The library copy's room event posted when its room has disconnected (RoomConnectCoroutine variant 4). */
class DisconnectedEvent
