package unnamed;

/** A type ThreadSafeHolder names (the library is not identified; nothing calls a member). */
public interface DelayFunction {
}
