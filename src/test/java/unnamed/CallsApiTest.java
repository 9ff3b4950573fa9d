/*
 * Tests drive the call controller through AppHarness. app.command sends a CallAction with an
 * argument and a call id, then returns the answered CallState or throws
 * JsonMethodCodec.FlutterError, whose code or message the code and message helpers pull out. A
 * second account, signed in by otherSignIn, acts on the server through app.http to move a call
 * into states the app cannot reach on its own, and REFRESH pulls those states in. The apply helper
 * calls the controller's suspend applyCall straight from Java to test how updates are chosen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import dev.quaberex.native_calls.QuaberexCallService;

import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsApiTest {
    // START, MUTE and END through the host API answer the state and send each change on the events channel.
    @Test
    public void outgoingCallThroughHostApiAndEvents() throws Exception {
        // try-with-resources closes the harness even when an assertion fails.
        try (AppHarness app = new AppHarness()) {
            String bob = bobId(app);
            // START takes the callee's account id as its argument and no call id; later commands
            // reuse the callId it answers.
            CallState ringing = app.command(CallAction.START, bob, null);
            assertEquals("ringing", ringing.state);
            // MUTE takes its flag as the string "true" plus the current call id.
            assertTrue(app.command(CallAction.MUTE, "true", ringing.callId).micMuted);
            assertEquals("ended", app.command(CallAction.END, null, ringing.callId).state);
            // app.events holds every state sent on the events channel, so one event that is both
            // ringing and muted shows the MUTE change was sent while the call still rang.
            assertTrue(app.events.stream().anyMatch(s -> "ringing".equals(s.state) && s.micMuted));
            // The last event being ended shows END's change came after the mute change.
            assertEquals("ended", app.events.get(app.events.size() - 1).state);
        }
    }

    // START asks for a missing microphone: a denial answers microphone_permission, and the next START asks again.
    @Test
    public void startAsksForTheMicrophone() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = bobId(app);
            // bobId granted the microphone, so it is denied again here to make START ask for it.
            shadowOf(app.activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
            String[] mic = {Manifest.permission.RECORD_AUDIO};
            // -1 and 0 are Android's denied and granted permission results; the denied round runs
            // first so the granted round proves START asks again after a refusal.
            for (int result : new int[]{-1, 0}) {
                // Remembers the last request before this START, so the wait below notices a new
                // request by a change of identity.
                Object asked = shadowOf(app.activity).getLastRequestedPermission();
                // commandLater returns at once, and the test waits for start[1] to be set before
                // it reads the answer in start[0].
                Object[] start = app.commandLater(CallAction.START, bob, null);
                AppHarness.await(() -> shadowOf(app.activity).getLastRequestedPermission() != asked);
                // Answers the pending request under request code 870 with this round's result,
                // which lets START go on.
                AppHarness.answerPermissions(app.activity, 870, mic, new int[]{result});
                AppHarness.await(() -> start[1] != null);
                // A success answers a CallState and a refusal a FlutterError, so either the state
                // or the error code is compared.
                Object answer = start[0] instanceof CallState ? ((CallState) start[0]).state : ((JsonMethodCodec.FlutterError) start[0]).code;
                assertEquals(result == 0 ? "ringing" : "microphone_permission", answer);
            }
        }
    }

    // A call update is taken or dropped by its id, the current state and the revision.
    @Test
    public void updatesAreAcceptedByIdStateAndRevision() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            CallController c = CallController.getInstance(app.activity);
            // With no current call, the first update for a is taken.
            assertEquals("a ringing", apply(c, "a", 5, "ringing"));
            // Revision 4 is below the held 5, so this update is dropped.
            assertEquals("a ringing", apply(c, "a", 4, "active"));
            // An equal revision still replaces the state, so only the lower revision was dropped.
            assertEquals("a connecting", apply(c, "a", 5, "connecting"));
            // An update for another id is dropped while a is still live.
            assertEquals("a connecting", apply(c, "b", 1, "ringing"));
            assertEquals("a ended", apply(c, "a", 6, "ended"));
            // After a ended, even a higher revision for a is dropped.
            assertEquals("a ended", apply(c, "a", 7, "active"));
            // With the current call ended, an update for a new id is taken.
            assertEquals("b ringing", apply(c, "b", 1, "ringing"));
        }
    }

    // A saved termination refuses new calls and is sent by the next sync, which then ends the call.
    @Test
    public void pendingTerminationIsFlushedOnSync() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = bobId(app);
            CallController c = CallController.getInstance(app.activity);
            String callId = app.command(CallAction.START, bob, null).callId;
            // Stores a termination with reason "failed" for the live call on the controller's api,
            // standing for one that was not sent yet.
            c.api.savePendingTermination(callId, "failed");
            // While a termination is pending, START is refused and the error code carries the
            // exception's class name.
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.START, bob, null)));
            // REFRESH is the sync that sends the pending termination, and its answer shows the
            // call ended with the saved reason.
            CallState synced = app.command(CallAction.REFRESH, null, null);
            assertEquals("ended failed", synced.state + " " + synced.reason);
            // The termination is cleared once sent, which is why the next START is accepted.
            assertNull(c.api.pendingTermination());
            assertEquals("ringing", app.command(CallAction.START, bob, null).state);
        }
    }

    // Video needs an active call; one request at a time; only the other side's current offer can be accepted.
    @Test
    public void videoRequestRules() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // bobAccount is an account id used as the callee, while bob below is a session token
            // for server calls.
            String bobAccount = bobId(app);
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            String bob = app.otherSignIn("bob");
            String callId = app.command(CallAction.START, bobAccount, null).callId;
            // The call still rings, so a video request is refused.
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.REQUEST_VIDEO, null, callId)));
            // Bob answers and connects on the server, and REFRESH then brings the active state
            // into the app.
            act(app, bob, callId, "answer");
            act(app, bob, callId, "connected");
            assertEquals("active", app.command(CallAction.REFRESH, null, null).state);

            CallState requested = app.command(CallAction.REQUEST_VIDEO, null, callId);
            // The pending request is marked as made by the own account.
            assertEquals("requested " + requested.accountId, requested.videoState + " " + requested.videoRequestedBy);
            // A second request while one is pending is refused.
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.REQUEST_VIDEO, null, callId)));
            // The sender cannot accept its own request.
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.ACCEPT_VIDEO, requested.videoRequestId, callId)));
            // Declining clears the pending request so Bob can make his.
            app.command(CallAction.DECLINE_VIDEO, requested.videoRequestId, callId);

            act(app, bob, callId, "video_request");
            // The offer id is read from the synced state, since only the current offer can be
            // accepted.
            String offer = app.command(CallAction.REFRESH, null, null).videoRequestId;
            // "other" is not the current offer id, so the accept is refused.
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.ACCEPT_VIDEO, "other", callId)));
            CallState enabled = app.command(CallAction.ACCEPT_VIDEO, offer, callId);
            assertEquals("enabled " + offer, enabled.videoState + " " + enabled.videoRequestId);
        }
    }

    // A stale call id answers stale_call, sign-out refuses every command but LOGOUT, and LOGOUT goes idle.
    @Test
    public void staleAndSignOutRulesAndLogoutGoesIdle() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String callId = app.command(CallAction.START, bobId(app), null).callId;
            // An END naming an id other than the current call answers stale_call.
            assertEquals("stale_call", code(() -> app.command(CallAction.END, null, "other")));
            CallController c = CallController.getInstance(app.activity);
            // While cleaning up, END is refused with the HttpStatusException code.
            c.setCleaningUp(true);
            assertEquals("HttpStatusException", code(() -> app.command(CallAction.END, null, callId)));
            c.setCleaningUp(false);
            // The refused END left the call ringing.
            assertEquals("ringing", c.buildState().state);
            // LOGOUT answers idle with no account id and drops the current call.
            CallState idle = app.command(CallAction.LOGOUT, null, null);
            assertEquals("idle", idle.state);
            assertNull(idle.accountId);
            assertNull(c.currentCall);
        }
    }

    // ANSWER is taken only from the focused app and through the call service, then answers connecting.
    @Test
    public void answerNeedsTheFocusedAppAndTheCallService() throws Exception {
        try (AppHarness app = new AppHarness()) {
            bobId(app);
            String callId = UUID.randomUUID().toString();
            // Bob calls Alice's account id, read from the REFRESH state, with a fresh call id; the
            // REFRESH after it adopts the ringing call.
            app.http(app.otherSignIn("bob"), "POST", "calls", new JSONObject().put("id", callId)
                    .put("callee", app.command(CallAction.REFRESH, null, null).accountId).put("media", "audio"));
            app.command(CallAction.REFRESH, null, null);
            // Unfocuses the activity through the harness's activity controller, so ANSWER is
            // refused.
            app.controller.windowFocusChanged(false);
            assertTrue(message(() -> app.command(CallAction.ANSWER, null, callId)).endsWith("Answer from a visible activity"));
            app.controller.windowFocusChanged(true);
            // Focused but with the call service not yet running, ANSWER is still refused.
            assertTrue(message(() -> app.command(CallAction.ANSWER, null, callId)).endsWith("System call unavailable"));
            // Runs QuaberexCallService with the intent the app started, and the next ANSWER goes
            // through.
            Robolectric.buildService(QuaberexCallService.class, shadowOf(app.activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            assertEquals("connecting", app.command(CallAction.ANSWER, null, callId).state);
        }
    }

    /**
     * Grants the microphone, signs Alice in and returns the id of the first participant in the
     * sign-in answer, which the tests use as the callee.
     */
    private static String bobId(AppHarness app) throws Exception {
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return new JSONArray(app.signIn("alice").participants).getJSONObject(0).getString("id");
    }

    /**
     * Builds a call of id, revision and state, launches c.applyCall in the controller's scope,
     * passing the continuation k, waits for the job to complete, then reports the current call as
     * "id state".
     */
    private static String apply(CallController c, String id, int revision, String state) throws Exception {
        JSONObject call = new JSONObject().put("id", id).put("revision", revision).put("state", state);
        Job job = BuildersKt.launch(c.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, k) -> c.applyCall(call, k));
        AppHarness.await(job::isCompleted);
        return c.currentCall.getString("id") + " " + c.currentCall.getString("state");
    }

    /**
     * Reads the call's revision from the server first, so the action is posted against the current
     * revision with a fresh operationId.
     */
    private static void act(AppHarness app, String token, String callId, String action) throws Exception {
        int revision = ((JSONObject) app.http(token, "GET", "calls/" + callId, null)).getInt("revision");
        app.http(token, "POST", "calls/" + callId + "/actions", new JSONObject()
                .put("operationId", UUID.randomUUID().toString()).put("action", action).put("revision", revision));
    }

    /**
     * Fails unless the command throws a FlutterError, and returns its code.
     */
    private static String code(ThrowingRunnable command) {
        return assertThrows(JsonMethodCodec.FlutterError.class, command).code;
    }

    /**
     * Fails unless the command throws a FlutterError, and returns its message.
     */
    private static String message(ThrowingRunnable command) {
        return assertThrows(JsonMethodCodec.FlutterError.class, command).getMessage();
    }
}
