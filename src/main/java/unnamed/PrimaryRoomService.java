package unnamed;

/** The room's primary service. */
public final class PrimaryRoomService {
}
