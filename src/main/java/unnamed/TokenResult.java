package unnamed;

/** Firebase Installations' InstallationTokenResult: the auth token, its lifetime and creation time (s). */
public final class TokenResult {
    public final long expiresInSecs;
    public final String token;
    public final long tokenCreationTimestamp;

    public TokenResult(long expiresInSecs, String token, long tokenCreationTimestamp) {
        this.expiresInSecs = expiresInSecs;
        this.token = token;
        this.tokenCreationTimestamp = tokenCreationTimestamp;
    }
}
