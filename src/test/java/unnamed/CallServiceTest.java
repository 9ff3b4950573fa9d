/*
 * Checks QuaberexCallService and its Telecom and notification side through AppHarness's fake
 * server and Robolectric shadows. ring has bob post a call to alice and requires a REFRESH to show
 * it ringing; service builds the service from an intent and runs one start command, and hold also
 * waits until it reports started. Calls are read and acted on as bob, each action carrying the
 * server's current revision. Tests then drive the service through notification actions, Telecom
 * connections or direct calls and wait for it to stop itself or for the server to record the
 * outcome.
 */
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
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    // A ringing call is registered with Telecom and rings full-screen; its Decline action ends it and stops the service.
    @Test
    public void incomingCallRingsUntilDeclined() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob);
            // The start intent for a ringing call carries incoming set to true.
            Intent start = shadowOf(app()).getNextStartedService();
            assertTrue(start.getBooleanExtra("incoming", false));
            QuaberexCallService service = hold(start);
            // Telecom holds exactly one incoming call, and its extras bundle carries the call id.
            assertEquals(callId, telecom().getOnlyIncomingCall().extras
                    .getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS).getString("callId"));
            // The alert's full-screen intent targets IncomingCallActivity with data
            // quaberex:<callId>.
            Notification alert = notifications().getNotification(IncomingAlert.NOTIFICATION_ID);
            Intent screen = shadowOf(alert.fullScreenIntent).getSavedIntent();
            assertEquals(IncomingCallActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals("quaberex:" + callId, screen.getDataString());

            // actions[0] is the decline action; its saved intent is fed back as a second start
            // command with startId 2.
            service.onStartCommand(shadowOf(alert.actions[0].actionIntent).getSavedIntent(), 0, 2);
            AppHarness.await(() -> shadowOf(service).isStoppedBySelf());
            // The server records the decline, and the alert notification is cancelled.
            assertEquals("declined", call(app, bob, callId).getString("reason"));
            assertNull(notifications().getNotification(IncomingAlert.NOTIFICATION_ID));
        }
    }

    // The service holds only the current call its intent names, once; a decline of no held call stops it; the poll ends it.
    @Test
    public void serviceActsOnItsCallAndEndsWhenTheServerEnds() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob);
            Intent start = shadowOf(app()).getNextStartedService();
            // A start intent naming another call makes the service stop itself; so does a decline
            // whose data names a call it does not hold.
            assertTrue(shadowOf(service(new Intent(start).putExtra("callId", "other"))).isStoppedBySelf());
            assertTrue(shadowOf(service(new Intent(start).setAction("decline").setData(Uri.parse("quaberex:other")))).isStoppedBySelf());

            QuaberexCallService service = hold(start);
            // Sending the same start intent again still leaves one incoming Telecom call.
            service.onStartCommand(start, 0, 2);
            assertEquals(1, telecom().getAllIncomingCalls().size());
            // The connection is taken before the cancel so its state can be checked after the
            // service drops it.
            Connection connection = CallConnections.INSTANCE.get(callId);
            act(app, bob, callId, "cancel");
            // Advancing the main looper two seconds lets the service's poll run and see the
            // cancel.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppHarness.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
            assertFalse(service.hasCall(callId));
        }
    }

    // An outgoing call is placed with Telecom; hanging up in the system cancels it on the server.
    @Test
    public void outgoingCallRunsTheServiceAsOutgoing() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // alice's first participant is bob; his id is the callee.
            String bobId = new JSONArray(app.signIn("alice").participants).getJSONObject(0).getString("id");
            String callId = app.command(CallAction.START, bobId, null).callId;
            Intent start = shadowOf(app()).getNextStartedService();
            // A default of true makes the check fail if the extra is missing, so the extra must be
            // present and false.
            assertFalse(start.getBooleanExtra("incoming", true));
            QuaberexCallService service = hold(start);
            assertNotNull(telecom().getOnlyOutgoingCall());
            Connection connection = CallConnections.INSTANCE.get(callId);
            // The outgoing connection starts in DIALING.
            assertEquals(Connection.STATE_DIALING, connection.getState());

            // onDisconnect stands for hanging up in the system UI; the service must cancel the
            // call on the server and then stop.
            connection.onDisconnect();
            AppHarness.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals("cancelled", call(app, bob, callId).getString("reason"));
        }
    }

    // Answering sends the answer (connecting); SPEAKER applies; the screen's task 5 joins media, failing without LiveKit.
    @Test
    public void answeredCallGoesToConnectingThenJoinsMedia() throws Exception {
        try (AppHarness app = new AppHarness()) {
            shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob);
            QuaberexCallService service = hold(shadowOf(app()).getNextStartedService());
            // The app's events must reach a connecting state after the answer.
            service.answerVisible(callId, false);
            AppHarness.await(() -> app.events.stream().anyMatch(s -> "connecting".equals(s.state)));
            // SPEAKER with value true for this call must report speakerOn.
            assertTrue(service.isActiveCall(callId) && app.command(CallAction.SPEAKER, "true", callId).speakerOn);

            // Runs CallServiceTask for this call with task value 5 on the service scope; it
            // requests a media token and, without LiveKit, the join fails.
            Job task = BuildersKt.launch(service.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, k) -> new CallServiceTask(service, callId, 5).invoke(scope, k));
            AppHarness.await(task::isCompleted);
            assertTrue(app.server.log().contains("POST calls/" + callId + "/media-token {}"));
            // The server ends the call with reason failed.
            AppHarness.await(() -> "failed".equals(call(app, bob, callId).optString("reason")));
        }
    }

    /**
     * A random call id keeps each ringing call distinct; alice is signed in and named as callee.
     */
    private static String ring(AppHarness app, String bob) throws Exception {
        String callId = UUID.randomUUID().toString();
        app.http(bob, "POST", "calls", new JSONObject().put("id", callId).put("callee", app.signIn("alice").accountId));
        assertEquals("ringing", app.command(CallAction.REFRESH, null, null).state);
        return callId;
    }

    private static QuaberexCallService service(Intent intent) {
        return Robolectric.buildService(QuaberexCallService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Builds the service and waits until it reports started, so later checks see a held call.
     */
    private static QuaberexCallService hold(Intent intent) {
        QuaberexCallService service = service(intent);
        AppHarness.await(service::getStarted);
        return service;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    private static ShadowTelecomManager telecom() {
        return shadowOf(app().getSystemService(TelecomManager.class));
    }

    /**
     * Turns checked exceptions into AssertionError so this lookup can run inside await lambdas.
     */
    private static JSONObject call(AppHarness app, String token, String callId) {
        try {
            return (JSONObject) app.http(token, "GET", "calls/" + callId, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each action gets a random operationId and the call's current revision.
     */
    private static void act(AppHarness app, String token, String callId, String action) throws Exception {
        app.http(token, "POST", "calls/" + callId + "/actions", new JSONObject().put("operationId", UUID.randomUUID().toString())
                .put("action", action).put("revision", call(app, token, callId).getInt("revision")));
    }
}
