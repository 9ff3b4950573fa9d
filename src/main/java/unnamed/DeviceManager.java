package unnamed;

/** The room's device manager. */
public final class DeviceManager {
}
