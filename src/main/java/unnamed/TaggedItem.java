package unnamed;

/** Base of TaggedValue (the library is not identified; nothing calls a member). */
public abstract class TaggedItem {
}
