package unnamed;

/** What a DelegatingWrapper is built from (the library is not identified; nothing calls a member). */
public interface WrapperSource {
}
