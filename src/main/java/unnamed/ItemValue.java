package unnamed;

/** The value a TaggedValue holds (the library is not identified; nothing calls a member). */
public interface ItemValue {
}
