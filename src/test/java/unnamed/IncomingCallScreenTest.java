/*
 * Tests IncomingCallActivity against a real ringing call. ring has Bob call Alice through the
 * server, startService runs the call service from the intent the app started, and open shows the
 * screen for the call id in a "quaberex:" URI and gives it focus. Declining goes out as a
 * "decline" service intent, while answering is tried through handleAnswerIntent. The call's state
 * is checked on the server with Bob's token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import dev.quaberex.native_calls.IncomingCallActivity;
import dev.quaberex.native_calls.QuaberexCallService;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallScreenTest {
    /** Bob calls Alice; REFRESH adopts the ringing call and the app starts the call service. */
    private static String ring(AppHarness app, String bob, String media) throws Exception {
        String callId = UUID.randomUUID().toString();
        // Alice's account id is the callee; bob is a session token from otherSignIn.
        String alice = app.signIn("alice").accountId;
        app.http(bob, "POST", "calls", new JSONObject().put("id", callId).put("callee", alice).put("media", media));
        assertEquals("ringing", app.command(CallAction.REFRESH, null, null).state);
        return callId;
    }

    private static ServiceController<QuaberexCallService> startService(Application application) {
        // Takes the service intent the app last started; a null here means the app never started
        // the call service.
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull(started);
        // Start id 1 here; the decline intent later goes to the same service with start id 2.
        return Robolectric.buildService(QuaberexCallService.class, started).create().startCommand(0, 1);
    }

    private static ActivityController<IncomingCallActivity> open(AppHarness app, String callId) {
        // The call id travels as the scheme-specific part of the data URI.
        Intent intent = new Intent(app.activity, IncomingCallActivity.class).setData(Uri.parse("quaberex:" + callId));
        ActivityController<IncomingCallActivity> screen = Robolectric.buildActivity(IncomingCallActivity.class, intent).setup();
        // Answering needs a focused screen, so focus is given as part of opening.
        screen.windowFocusChanged(true);
        return screen;
    }

    /** The shown view whose text (or, with FIND_VIEWS_WITH_CONTENT_DESCRIPTION, description) is [text]. */
    private static View find(IncomingCallActivity activity, String text, int flags) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any view containing the text, ignoring case, so "B" would also
        // find "Bob"; the loop keeps only an exact match.
        activity.getWindow().getDecorView().findViewsWithText(views, text, flags);
        for (View view : views) {
            // With the text flag, a TextView is compared by its text; otherwise the content
            // description is compared.
            CharSequence shown = view instanceof TextView && flags == View.FIND_VIEWS_WITH_TEXT
                    ? ((TextView) view).getText() : view.getContentDescription();
            if (text.contentEquals(shown)) return view;
        }
        return null;
    }

    @Test
    public void ringingCallShowsTheCallerAndDeclineEndsIt() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob, "audio");
            ServiceController<QuaberexCallService> service = startService(app.activity.getApplication());
            IncomingCallActivity screen = open(app, callId).get();

            assertNotNull(find(screen, "Bob", View.FIND_VIEWS_WITH_TEXT));
            // The exact match picks a view showing just "B", not the "Bob" view.
            assertNotNull(find(screen, "B", View.FIND_VIEWS_WITH_TEXT));
            assertTrue(screen.answerButton.isEnabled());

            // The click finishes the screen and starts the service with a "decline" action instead
            // of ending the call itself.
            find(screen, "Decline", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
            assertTrue(screen.isFinishing());
            Intent decline = shadowOf(app.activity.getApplication()).getNextStartedService();
            assertEquals("decline", decline.getAction());
            // Hands the decline intent to the running service under start id 2.
            service.withIntent(decline).startCommand(0, 2);
            // The service ends the call asynchronously, so the server is polled; checked
            // exceptions are rethrown as AssertionError because the lambda cannot throw them.
            AppHarness.await(() -> {
                try {
                    return "ended".equals(((JSONObject) app.http(bob, "GET", "calls/" + callId, null)).getString("state"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    @Test
    public void answeringNeedsAResumedFocusedScreenARingingCallAndTheCameraForVideo() throws Exception {
        try (AppHarness app = new AppHarness()) {
            String bob = app.otherSignIn("bob");
            String callId = ring(app, bob, "video");
            startService(app.activity.getApplication());
            ActivityController<IncomingCallActivity> controller = open(app, callId);
            IncomingCallActivity screen = controller.get();
            assertNotNull(find(screen, "Answer without video", View.FIND_VIEWS_WITH_TEXT));

            // Not focused: nothing happens.
            controller.windowFocusChanged(false);
            screen.handleAnswerIntent(true, true);
            ShadowActivity shadow = shadowOf(screen);
            // No permission request proves the unfocused screen ignored the answer.
            assertNull(shadow.getLastRequestedPermission());

            // Focused, video, no camera permission: the camera is asked for first (871), no answer yet.
            controller.windowFocusChanged(true);
            screen.handleAnswerIntent(true, true);
            assertEquals(871, shadow.getLastRequestedPermission().requestCode);
            assertFalse(screen.isFinishing());
            // Bob still sees ringing, so nothing was answered while the camera was being asked
            // for.
            assertEquals("ringing", ((JSONObject) app.http(bob, "GET", "calls/" + callId, null)).getString("state"));

            // A call that no longer rings can't be answered from the screen.
            app.http(bob, "POST", "calls/" + callId + "/actions", new JSONObject().put("operationId", UUID.randomUUID().toString())
                    .put("action", "cancel").put("revision", app.command(CallAction.REFRESH, null, null).revision));
            app.command(CallAction.REFRESH, null, null);
            // Both permissions are granted so only the call's state can stop the answer.
            shadowOf(app.activity.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
            screen.handleAnswerIntent(true, false);
            // The call stays ended, so the screen did not revive it.
            assertEquals("ended", ((JSONObject) app.http(bob, "GET", "calls/" + callId, null)).getString("state"));
        }
    }
}
