package unnamed;

/** Frees a Rust object once (uniffi's Cleanable). */
public interface CleanupAction {
    void clean();
}
