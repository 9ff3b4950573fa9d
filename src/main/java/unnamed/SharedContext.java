package unnamed;

/** The closeables the room graph shares. */
public final class SharedContext {
}
