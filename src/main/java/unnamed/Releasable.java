package unnamed;

/** Base of Subscription (the library is not identified; nothing calls a member). */
public interface Releasable {
}
