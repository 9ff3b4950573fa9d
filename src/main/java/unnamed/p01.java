package unnamed;

/** Second value of a ForwardingPair (the library is not identified; nothing calls a member). */
public interface p01 {
}
