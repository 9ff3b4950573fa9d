package unnamed;

/** Protobuf's per-class message schema (package-private in protobuf, so copied here; nothing calls a member). */
public interface Schema {
}
