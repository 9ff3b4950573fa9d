package unnamed;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/** Firebase Installations' Utils. */
public final class InstallationUtils {
    private static final long AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS = TimeUnit.HOURS.toSeconds(1);

    /** True without a token, or when it expires within the next hour. */
    public boolean isAuthTokenExpired(InstallationEntry entry) {
        if (TextUtils.isEmpty(entry.authToken)) {
            return true;
        }
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return entry.tokenCreationTimestamp + entry.expiresInSecs < now + AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS;
    }
}
