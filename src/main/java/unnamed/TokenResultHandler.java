/*
 * Completes a TaskCompletion from installation state updates. A failure sets the exception, and a
 * result completes the task only for an entry with status 4, an unexpired auth token and a
 * non-null token. Both methods return true once they have completed the task and false otherwise.
 */
package unnamed;

public final class TokenResultHandler implements StateListener {

    public final InstallationUtils utils;

    public final TaskCompletion completion;

    public TokenResultHandler(InstallationUtils installationUtils, TaskCompletion taskCompletion) {
        this.utils = installationUtils;
        this.completion = taskCompletion;
    }

    @Override
    public final boolean onFailure(Exception exc) {
        this.completion.setException(exc);
        return true;
    }

    @Override
    public final boolean onResult(InstallationEntry entry) {
        if (entry.status == 4 && !this.utils.isAuthTokenExpired(entry)) {
            String str = entry.authToken;
            if (str != null) {
                this.completion.setResult(new TokenResult(entry.expiresInSecs, str, entry.tokenCreationTimestamp));
                return true;
            }
            // A status-4 entry without a token throws NullPointerException (AutoValue's null check).
            ErrorHelper.reportNull("Null token");
        }
        return false;
    }
}
