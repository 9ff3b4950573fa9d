package unnamed;

/** The SDP connection data ("c=") field. */
public abstract class ConnectionField extends Field {
}
