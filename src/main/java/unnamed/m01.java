package unnamed;

/** First value of a ForwardingPair (the library is not identified; nothing calls a member). */
public interface m01 {
}
