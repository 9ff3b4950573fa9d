package unnamed;

/** Protobuf's unknown-field schema of a runtime (lite or full). */
public final class UnknownFieldSchema {
}
