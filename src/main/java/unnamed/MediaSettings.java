package unnamed;

/** The room's media settings. */
public final class MediaSettings {
}
