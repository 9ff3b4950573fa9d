package unnamed;

/** The entry FlowContinuation keeps across a suspension (nothing calls a member of it). */
public interface TaskEntry {
}
