package unnamed;

/** The message type MessageSerializer takes (the library is not identified; nothing calls a member). */
public interface mu {
}
