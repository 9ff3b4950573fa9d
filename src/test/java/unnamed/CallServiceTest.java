package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.TelecomManager;

import dev.quaberex.native_calls.IncomingCallActivity;
import dev.quaberex.native_calls.QuaberexCallService;

import java.time.Duration;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    // An adopted ringing call is registered with Telecom and rings with a full-screen alert; its Decline ends it and the service stops.
    @Test
    public void incomingCallRingsUntilDeclined() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob);
            Intent start = shadowOf(app(app)).getNextStartedService();
            assertTrue(start.getBooleanExtra("incoming", false));
            QuaberexCallService service = service(start);
            AppHarness.await(service::getStarted);
            assertEquals(callId, telecom(app).getOnlyIncomingCall().extras
                    .getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS).getString("callId"));
            Notification alert = shadowOf(notifications(app)).getNotification(IncomingAlert.NOTIFICATION_ID);
            Intent screen = shadowOf(alert.fullScreenIntent).getSavedIntent();
            assertEquals(IncomingCallActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals("quaberex:" + callId, screen.getDataString());

            service.onStartCommand(shadowOf(alert.actions[0].actionIntent).getSavedIntent(), 0, 2);
            AppHarness.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals("declined", state(app, bob, callId).getString("reason"));
            assertNull(shadowOf(notifications(app)).getNotification(IncomingAlert.NOTIFICATION_ID));
        }
    }

    // The service holds only the current, not ended call named in its intent, once; a decline for no held call stops it.
    @Test
    public void serviceActsOnlyOnIntentsForTheCurrentCall() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String callId = ring(app, app.otherSignIn("bob"));
            Intent start = shadowOf(app(app)).getNextStartedService();
            QuaberexCallService stray = service(new Intent(start).putExtra("callId", "other"));
            assertTrue(shadowOf(stray).isStoppedBySelf());
            QuaberexCallService declined = service(new Intent(app(app), QuaberexCallService.class)
                    .setAction("decline").setData(Uri.parse("quaberex:other")));
            assertTrue(shadowOf(declined).isStoppedBySelf());

            QuaberexCallService service = service(start);
            AppHarness.await(service::getStarted);
            service.onStartCommand(start, 0, 2);
            assertTrue(service.hasCall(callId));
            assertEquals(1, telecom(app).getAllIncomingCalls().size());
        }
    }

    // The service's poll sees the caller cancel, and the service ends the call with Telecom and stops.
    @Test
    public void serviceEndsWhenTheServerEnds() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob);
            QuaberexCallService service = service(shadowOf(app(app)).getNextStartedService());
            AppHarness.await(service::getStarted);
            Connection connection = CallConnections.INSTANCE.get(callId);
            act(app, bob, callId, "cancel");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppHarness.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
            assertFalse(service.hasCall(callId));
        }
    }

    // An outgoing call is placed with Telecom as outgoing; hanging up in the system cancels it on the server.
    @Test
    public void outgoingCallRunsTheServiceAsOutgoing() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            shadowOf(app(app)).grantPermissions(Manifest.permission.RECORD_AUDIO);
            String bobId = new JSONArray(app.signIn("alice").participants).getJSONObject(0).getString("id");
            String callId = app.command(CallAction.START, bobId, null).callId;
            Intent start = shadowOf(app(app)).getNextStartedService();
            assertFalse(start.getBooleanExtra("incoming", true));
            QuaberexCallService service = service(start);
            AppHarness.await(service::getStarted);
            assertNotNull(telecom(app).getOnlyOutgoingCall());
            Connection connection = CallConnections.INSTANCE.get(callId);
            assertEquals(Connection.STATE_DIALING, connection.getState());
            assertEquals("cancel", service.callLabel(callId));

            connection.onDisconnect();
            AppHarness.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals("cancelled", state(app, bob, callId).getString("reason"));
        }
    }

    // Answering on the screen sends the answer (connecting); the screen's follow-up task then joins media and fails without LiveKit.
    @Test
    public void answeredCallGoesToConnectingThenJoinsMedia() throws Exception {
        try (AppHarness app = new AppHarness()) {
            shadowOf(app(app)).grantPermissions(Manifest.permission.RECORD_AUDIO);
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob);
            QuaberexCallService service = service(shadowOf(app(app)).getNextStartedService());
            AppHarness.await(service::getStarted);
            service.answerVisible(callId, false);
            AppHarness.await(() -> app.events.stream().anyMatch(s -> "connecting".equals(s.state)));
            assertTrue(service.isActiveCall(callId));

            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> new CallServiceTask(service, callId, 5).invoke(scope, k));
            assertTrue(app.server.log().contains("POST calls/" + callId + "/media-token {}"));
            AppHarness.await(() -> "ended".equals(CallController.getInstance(app.activity).currentCall.optString("state")));
            assertEquals("failed", CallController.getInstance(app.activity).currentCall.getString("reason"));
        }
    }

    /** Bob calls Alice; REFRESH adopts the ringing call. */
    private static String ring(AppHarness app, String bob) throws Exception {
        String callId = UUID.randomUUID().toString();
        String alice = app.signIn("alice").accountId;
        app.http(bob, "POST", "calls", new JSONObject().put("id", callId).put("callee", alice));
        assertEquals("ringing", app.command(CallAction.REFRESH, null, null).state);
        return callId;
    }

    private static QuaberexCallService service(Intent intent) {
        return Robolectric.buildService(QuaberexCallService.class, intent).create().startCommand(0, 1).get();
    }

    private static Application app(AppHarness app) {
        return app.activity.getApplication();
    }

    private static NotificationManager notifications(AppHarness app) {
        return app(app).getSystemService(NotificationManager.class);
    }

    private static ShadowTelecomManager telecom(AppHarness app) {
        return shadowOf(app(app).getSystemService(TelecomManager.class));
    }

    private static JSONObject state(AppHarness app, String token, String callId) throws Exception {
        return (JSONObject) app.http(token, "GET", "calls/" + callId, null);
    }

    private static void act(AppHarness app, String token, String callId, String action) throws Exception {
        app.http(token, "POST", "calls/" + callId + "/actions", new JSONObject().put("operationId", UUID.randomUUID().toString())
                .put("action", action).put("revision", state(app, token, callId).getInt("revision")));
    }
}
