package unnamed;

/** The scope holder the room graph shares. */
public final class SharedScope {
}
