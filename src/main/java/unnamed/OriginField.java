package unnamed;

/** The SDP origin ("o=") field. */
public abstract class OriginField extends Field {
}
