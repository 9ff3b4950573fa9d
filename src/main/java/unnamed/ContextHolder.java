package unnamed;

/** The context SuspendCallState keeps across a suspension (nothing calls a member of it). */
public interface ContextHolder {
}
