package unnamed;

/** Kind 0 provides the room's primary service, kind 1 its secondary one. */
public final class RoomServiceFactory extends WiringNode {
    public RoomServiceFactory(DelegateProvider room, LinkedFactory serviceHandle, int kind) {
        super(kind, room, serviceHandle);
    }

    @Override
    public Object get() {
        return kind == 0 ? new PrimaryRoomService() : new SecondaryRoomService();
    }
}
