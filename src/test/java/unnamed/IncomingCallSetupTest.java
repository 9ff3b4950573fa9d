/*
 * Tests the "dev.quaberex/incoming-call-setup" channel, whose status method reports the next setup
 * step. It may open a system permission dialog and answer only after that dialog's result. send
 * posts a raw method call through the messenger and leaves the decoded reply in a one-slot array.
 * statusAnswering plays the user's part in that dialog. Firebase state is cleared before each
 * test, so a token from an earlier test does not carry over.
 */
package unnamed;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.USE_FULL_SCREEN_INTENT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallSetupTest {
    private static final String CHANNEL = "dev.quaberex/incoming-call-setup";
    /**
     * Extra key under which the permission request intent lists the permissions it asks for.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Before
    public void freshFirebase() {
        FirebaseApp.clearInstancesForTest();
        // Clears the messaging store through reflection so no earlier token is found.
        ReflectionHelpers.callStaticMethod(FirebaseMessaging.class, "clearStoreForTest");
    }

    private static Object[] send(AppHarness app, String method) {
        // Holds the reply, written from the callback because a lambda cannot assign a local; it
        // stays null until the reply arrives.
        Object[] answer = new Object[1];
        app.messenger.dartSend(CHANNEL, JsonMethodCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, null)),
                reply -> answer[0] = JsonMethodCodec.INSTANCE.decodeEnvelope(reply));
        return answer;
    }

    /** Asks for the status, answers the system's permission dialog for [permission] and returns the status. */
    private static Object statusAnswering(AppHarness app, String permission, boolean granted) {
        Object[] answer = send(app, "status");
        ShadowActivity shadow = shadowOf(app.activity);
        // The dialog starts asynchronously for a result; peek leaves it queued for the get below.
        AppHarness.await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent dialog = shadow.getNextStartedActivityForResult().intent;
        // The dialog must ask for exactly the one expected permission.
        assertArrayEquals(new String[]{permission}, dialog.getStringArrayExtra(NAMES));
        // The grant is made before the result is delivered, so a fresh permission check already
        // sees it.
        if (granted) shadowOf(app.activity.getApplication()).grantPermissions(permission);
        // Fakes the dialog result: the permission names plus one result each, 0 granted and -1
        // denied.
        shadow.receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra(NAMES, new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1}));
        AppHarness.await(() -> answer[0] != null);
        return answer[0];
    }

    // Guards the job: the status walks microphone -> sign_in -> registration_failed as the user acts; opening registers the phone account.
    @Test
    public void statusFollowsTheUserThroughTheFirstSteps() throws Exception {
        try (AppHarness app = new AppHarness()) {
            TelecomManager telecom = app.activity.getSystemService(TelecomManager.class);
            // Opening the app has already registered the phone account.
            assertNotNull(telecom.getPhoneAccount(CallConnectionService.phoneAccountHandle(app.activity)));
            assertEquals("microphone", statusAnswering(app, RECORD_AUDIO, false));
            // With the microphone granted, status moves on to sign_in because nobody is signed in.
            assertEquals("sign_in", statusAnswering(app, RECORD_AUDIO, true));
            app.signIn("alice");
            // Signed in without a Firebase token, status answers registration_failed and no push
            // registration request was sent.
            assertEquals("registration_failed", app.call(CHANNEL, "status", null));
            assertFalse(app.server.log().toString().contains("push-registrations"));
        }
    }

    // Guards the order past the token: push registration, notifications, fullscreen, then registered / system_ready, and the error answer.
    @Test
    @Config(shadows = AppHarness.FullScreenShadow.class)
    public void tokenAtHandWalksOnThroughTheSystemSteps() throws Exception {
        try (AppHarness app = new AppHarness()) {
            shadowOf(app.activity.getApplication()).grantPermissions(RECORD_AUDIO);
            app.signIn("alice");
            // With a token at hand, status goes on past registration.
            AppHarness.firebaseHasToken(app.activity, "fcm-alice");
            assertEquals("notifications", statusAnswering(app, POST_NOTIFICATIONS, false));
            // The push registration goes out as a PUT carrying the provider, environment and
            // token.
            assertTrue(app.server.log().toString().contains("PUT push-registrations {\"provider\":\"fcm\",\"environment\":\"production\",\"token\":\"fcm-alice\"}"));
            assertEquals("fullscreen", statusAnswering(app, POST_NOTIFICATIONS, true));
            shadowOf(app.activity.getApplication()).grantPermissions(USE_FULL_SCREEN_INTENT);
            // With every permission granted but no connection service feature, status stops at
            // registered.
            assertEquals("registered", app.call(CHANNEL, "status", null));
            shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE, true);
            assertEquals("system_ready", app.call(CHANNEL, "status", null));
            shadowOf(app.activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            // Turning notifications off takes status back to notifications, answered at once
            // without a dialog.
            assertEquals("notifications", app.call(CHANNEL, "status", null));
            // With the server stopped, status fails with the incoming_call_setup code.
            app.server.stop();
            try {
                app.call(CHANNEL, "status", null);
                throw new AssertionError("no error");
            } catch (JsonMethodCodec.FlutterError e) {
                assertEquals("incoming_call_setup", e.code);
            }
        }
    }

    // Guards that the status answers at once when no dialog can be shown (one already open, app in background) and other methods are not implemented.
    @Test
    public void statusNeverWaitsOnADialogThatCannotOpen() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // register is not implemented, so the answer is null.
            assertNull(app.call(CHANNEL, "register", null));
            Object[] first = send(app, "status");
            AppHarness.await(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
            // A second status answers microphone at once while the first one's dialog is still
            // open.
            assertEquals("microphone", app.call(CHANNEL, "status", null));
            // The first status is still waiting on its dialog.
            assertNull(first[0]);
            // In the background no dialog can open, so status answers at once.
            app.controller.pause().stop();
            assertEquals("microphone", app.call(CHANNEL, "status", null));
            // Brings the activity back before the harness closes.
            app.controller.restart().resume();
        }
    }
}
