package unnamed;

/** The resource a ResourceCloser closes (the library is not identified; nothing calls a member). */
public interface ManagedResource {
}
