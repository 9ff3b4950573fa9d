package unnamed;

/** The room's secondary service. */
public final class SecondaryRoomService {
}
