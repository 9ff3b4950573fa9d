package unnamed;

/** The room's service handle. */
public final class ServiceHandle {
}
