package unnamed;

/** Base of NoOpSubscriber (the library is not identified; nothing calls a member). */
public abstract class BaseSubscriber {
}
