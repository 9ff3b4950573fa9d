package unnamed;

/** The type InstanceCheck tests for (nothing calls a member of it). */
public interface MatchedType {
}
