package unnamed;

/** Protobuf's list-field schema of a runtime (lite or full). */
public final class ListFieldSchema {
}
