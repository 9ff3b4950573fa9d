package unnamed;

/** The scope a BlockRunner exposes (nothing calls a member of it). */
public interface ExecutionScope {
}
