package unnamed;

/** The SDP session name ("s=") field. */
public abstract class SessionNameField extends Field {
}
