package unnamed;

/** The handler RoomFactory attaches to each room it makes. */
public final class ErrorHandler {
}
