package unnamed;

/** Firebase Installations' persisted entry: status (the ordinal + 1; 4 = registered) and auth token. */
public final class InstallationEntry {
    public final int status;
    public final String authToken;
    public final long expiresInSecs;
    public final long tokenCreationTimestamp;

    public InstallationEntry(int status, String authToken, long expiresInSecs, long tokenCreationTimestamp) {
        this.status = status;
        this.authToken = authToken;
        this.expiresInSecs = expiresInSecs;
        this.tokenCreationTimestamp = tokenCreationTimestamp;
    }
}
