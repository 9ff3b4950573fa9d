package unnamed;

/** Protobuf's extension schema of a runtime (lite or full). */
public final class ExtensionSchema {
}
