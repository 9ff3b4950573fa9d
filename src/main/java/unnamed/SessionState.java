package unnamed;

/** The room's session: active from connect to disconnect. */
public final class SessionState {
    public boolean active;
}
