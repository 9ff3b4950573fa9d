/*
 * Drives the app through AppHarness against a local test server: signs in, sends call commands on
 * the host API, and checks the call states, the HttpStatusException answers and, from the server's
 * request log, how many action posts each command made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    // Sign-in keeps the account and token, and a later request carries the token (contacts need it).
    @Test
    public void signInThenAuthenticatedRequest() throws Exception {
        try (AppHarness app = new AppHarness()) {
            CallState state = app.signIn("alice");
            assertNotNull(state.accountId);
            // participants arrives as JSON text, and the test server's contact list puts Bob
            // first.
            assertEquals("Bob", new JSONArray(state.participants).getJSONObject(0).getString("name"));
        }
    }

    // A status outside 2xx, at sign-in and after it, ends the command as HttpStatusException.
    @Test
    public void errorStatusSurfacesAsHttpStatusException() throws Exception {
        try (AppHarness app = new AppHarness()) {
            assertEquals("HTTP 401", statusError(() -> app.signIn("nobody")));
            app.signIn("alice");
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // With RECORD_AUDIO granted, START to the unknown contact "nobody" is expected to fail
            // with the server's 404, after sign-in has succeeded.
            assertEquals("HTTP 404", statusError(() -> app.command(CallAction.START, "nobody", null)));
        }
    }

    // sendAction retries a 409 once with the refreshed revision, not when the refresh shows the call ended.
    @Test
    public void sendActionRetriesOnceAfterConflict() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bobId = new JSONArray(app.signIn("alice").participants).getJSONObject(0).getString("id");
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            String bob = app.otherSignIn("bob");
            String first = app.command(CallAction.START, bobId, null).callId;
            // Bob answers at revision 1, so the app's END goes out with a stale revision: one 409,
            // one retry, and the call ends at revision 3 after two END posts.
            app.http(bob, "POST", "calls/" + first + "/actions", action("answer", 1));
            CallState ended = app.command(CallAction.END, null, first);
            assertEquals("ended", ended.state);
            assertEquals(3, ended.revision);
            assertEquals(2, posts(app, first, "end"));

            String second = app.command(CallAction.START, bobId, null).callId;
            // The single retry of DECLINE also gets 409, so the command fails with that status
            // after exactly two decline posts.
            assertEquals("HTTP 409", statusError(() -> app.command(CallAction.DECLINE, null, second)));
            assertEquals(2, posts(app, second, "decline"));
            app.http(bob, "POST", "calls/" + second + "/actions", action("decline", 1));
            // Once Bob has declined, END's refreshed state shows the call over, so its reason is
            // "declined" and no retry is posted.
            assertEquals("declined", app.command(CallAction.END, null, second).reason);
            assertEquals(1, posts(app, second, "end"));
        }
    }

    private static String statusError(Runnable command) {
        try {
            command.run();
        } catch (JsonMethodCodec.FlutterError e) {
            assertEquals("HttpStatusException", e.code);
            // Keeps what follows the last ": " of the message, so a message ending in ": HTTP 401"
            // gives "HTTP 401".
            return e.getMessage().substring(e.getMessage().lastIndexOf(':') + 2);
        }
        throw new AssertionError("No error");
    }

    private static JSONObject action(String action, int revision) throws Exception {
        return new JSONObject().put("operationId", UUID.randomUUID().toString()).put("action", action).put("revision", revision);
    }

    private static long posts(AppHarness app, String callId, String action) {
        // Quoting the action keeps "end" from matching "ended"; posts from either account count.
        return app.server.log().stream()
                .filter(line -> line.startsWith("POST calls/" + callId + "/actions") && line.contains("\"" + action + "\""))
                .count();
    }
}
