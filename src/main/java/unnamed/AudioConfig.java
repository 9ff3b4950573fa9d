package unnamed;

/** The room's audio configuration. */
public final class AudioConfig {
}
