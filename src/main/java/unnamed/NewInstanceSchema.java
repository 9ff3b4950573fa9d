package unnamed;

/** Protobuf's new-instance schema of a runtime (lite or full). */
public final class NewInstanceSchema {
}
