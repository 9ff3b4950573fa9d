package unnamed

/** The settings a room task is run with (NotificationCoroutine variant 1). */
class RoomSettings
