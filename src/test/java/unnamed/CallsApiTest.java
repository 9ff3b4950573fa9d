package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsApiTest {
    // START, MUTE and END through the host API answer the state and send each change on the events channel.
    @Test
    public void outgoingCallThroughHostApiAndEvents() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = bobId(app);
            CallState ringing = app.command(CallAction.START, bob, null);
            assertEquals("ringing", ringing.state);
            assertEquals(bob, ringing.callee);
            assertTrue(app.command(CallAction.MUTE, "true", ringing.callId).micMuted);
            CallState ended = app.command(CallAction.END, null, ringing.callId);
            assertEquals("ended", ended.state);
            AppHarness.await(() -> app.events.stream().anyMatch(s -> "ended".equals(s.state)));
            assertTrue(app.events.stream().anyMatch(s -> "ringing".equals(s.state) && s.micMuted));
        }
    }

    // A call update is taken or dropped by its id, the current state and the revision.
    @Test
    public void updatesAreAcceptedByIdStateAndRevision() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            CallController c = CallController.getInstance(app.activity);
            apply(c, call("a", 5, "ringing"));
            apply(c, call("a", 4, "active"));
            assertEquals("ringing", c.currentCall.getString("state"));
            apply(c, call("a", 5, "connecting"));
            assertEquals("connecting", c.currentCall.getString("state"));
            apply(c, call("b", 1, "ringing"));
            assertEquals("a", c.currentCall.getString("id"));
            apply(c, call("a", 6, "ended"));
            apply(c, call("a", 7, "active"));
            assertEquals("ended", c.currentCall.getString("state"));
            apply(c, call("b", 1, "ringing"));
            assertEquals("b", c.currentCall.getString("id"));
        }
    }

    // A saved termination refuses new calls and is sent by the next sync, which then ends the call.
    @Test
    public void pendingTerminationIsFlushedOnSync() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = bobId(app);
            CallController c = CallController.getInstance(app.activity);
            String callId = app.command(CallAction.START, bob, null).callId;
            c.api.savePendingTermination(callId, "failed");
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.START, bob, null)));
            CallState synced = app.command(CallAction.REFRESH, null, null);
            assertEquals("ended", synced.state);
            assertEquals("failed", synced.reason);
            assertNull(c.api.pendingTermination());
            assertEquals("ringing", app.command(CallAction.START, bob, null).state);
        }
    }

    // Video needs an active call; one request at a time; only the other side's current offer can be accepted.
    @Test
    public void videoRequestRules() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bobAccount = bobId(app);
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            String bob = app.otherSignIn("bob");
            String callId = app.command(CallAction.START, bobAccount, null).callId;
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.REQUEST_VIDEO, null, callId)));
            act(app, bob, callId, "answer", null);
            act(app, bob, callId, "connected", null);
            assertEquals("active", app.command(CallAction.REFRESH, null, null).state);

            CallState requested = app.command(CallAction.REQUEST_VIDEO, null, callId);
            assertEquals("requested", requested.videoState);
            assertEquals(requested.accountId, requested.videoRequestedBy);
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.REQUEST_VIDEO, null, callId)));
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.ACCEPT_VIDEO, requested.videoRequestId, callId)));
            assertEquals("stale_video_request", code(() -> app.command(CallAction.STOP_VIDEO, null, callId)));
            app.command(CallAction.DECLINE_VIDEO, requested.videoRequestId, callId);

            String offer = UUID.randomUUID().toString();
            act(app, bob, callId, "video_request", offer);
            app.command(CallAction.REFRESH, null, null);
            assertEquals("IllegalStateException", code(() -> app.command(CallAction.ACCEPT_VIDEO, "other", callId)));
            CallState enabled = app.command(CallAction.ACCEPT_VIDEO, offer, callId);
            assertEquals("enabled", enabled.videoState);
            assertEquals(offer, enabled.videoRequestId);
        }
    }

    // A stale call id answers stale_call, sign-out refuses every command but LOGOUT, and LOGOUT goes idle.
    @Test
    public void staleAndSignOutRulesAndLogoutGoesIdle() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String callId = app.command(CallAction.START, bobId(app), null).callId;
            assertEquals("stale_call", code(() -> app.command(CallAction.END, null, "other")));
            CallController c = CallController.getInstance(app.activity);
            c.setCleaningUp(true);
            assertEquals("HttpStatusException", code(() -> app.command(CallAction.END, null, callId)));
            c.setCleaningUp(false);
            assertEquals("ringing", c.buildState().state);
            CallState idle = app.command(CallAction.LOGOUT, null, null);
            assertEquals("idle", idle.state);
            assertNull(idle.accountId);
            assertNull(c.currentCall);
        }
    }

    private static String bobId(AppHarness app) throws Exception {
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return new JSONArray(app.signIn("alice").participants).getJSONObject(0).getString("id");
    }

    private static JSONObject call(String id, int revision, String state) throws Exception {
        return new JSONObject().put("id", id).put("revision", revision).put("state", state);
    }

    private static void apply(CallController c, JSONObject call) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> c.applyCall(call, k));
    }

    private static void act(AppHarness app, String token, String callId, String action, String operationId) throws Exception {
        int revision = ((JSONObject) app.http(token, "GET", "calls/" + callId, null)).getInt("revision");
        app.http(token, "POST", "calls/" + callId + "/actions", new JSONObject().put("operationId",
                operationId != null ? operationId : UUID.randomUUID().toString()).put("action", action).put("revision", revision));
    }

    private static String code(Runnable command) {
        try {
            command.run();
        } catch (JsonMethodCodec.FlutterError e) {
            return e.code;
        }
        fail("No error");
        return null;
    }
}
