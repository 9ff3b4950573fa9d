/*
 * Robolectric tests that give FCM tokens to the messaging service and to registerPushToken, then
 * read the PUT push-registrations requests in the server's log to check what was sent, for which
 * provider and how often. Both tests sign alice in first. This matters for registerPushTokenRules,
 * because there a signed-out session must send nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import dev.quaberex.native_calls.QuaberexMessagingService;

import java.util.List;
import java.util.stream.Collectors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    /**
     * Keeps the logged PUT push-registrations lines that contain token and strips that prefix,
     * leaving the request body; the match is by substring, so "token-1" also matches "token-1-2".
     */
    private static List<String> pushes(AppHarness app, String token) {
        return app.server.log().stream().filter(l -> l.startsWith("PUT push-registrations") && l.contains(token))
                .map(l -> l.substring("PUT push-registrations ".length())).collect(Collectors.toList());
    }

    /**
     * The exact body a registration is expected to send; assertions compare whole strings, so key
     * order counts.
     */
    private static String registration(String provider, String token) {
        return "{\"provider\":\"" + provider + "\",\"environment\":\"production\",\"token\":\"" + token + "\"}";
    }

    // A new token handed to the service registers the call and chat push once; the same token again sends nothing.
    @Test
    public void newTokenRegistersCallAndChatPushOnce() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            String first = "token-1";
            // second contains first, so pushes(app, first) below collects the requests for both
            // tokens.
            String second = first + "-2";
            QuaberexMessagingService service = Robolectric.buildService(QuaberexMessagingService.class).create().get();
            service.onNewToken(first);
            // Waits until the first token is registered, so the repeat that follows is checked
            // against a registration already made.
            AppHarness.await(() -> String.valueOf(PushRegistrationState.INSTANCE.getLastRegistration()).contains(first));
            service.onNewToken(first);
            service.onNewToken(second);
            // Four lines expected: one fcm and one fcm_chat per distinct token; the repeated first
            // token adds none.
            AppHarness.await(() -> pushes(app, first).size() >= 4);
            assertEquals(List.of(registration("fcm", first), registration("fcm_chat", first),
                    registration("fcm", second), registration("fcm_chat", second)), pushes(app, first));
            assertEquals(second, CallController.getInstance(app.activity).api.getPushToken());
        }
    }

    // registerPushToken sends nothing with notifications off or signed out, and a pair already sent only once.
    @Test
    public void registerPushTokenRules() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            Application context = RuntimeEnvironment.getApplication();
            SessionManager api = CallController.getInstance(context).api;
            String token = "chat-1";
            register(context, api, token);
            // Same token a second time: only the first call may send.
            register(context, api, token);
            shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            // The suffixes keep "chat-1" inside these tokens, so pushes(app, token) would list
            // them if they were sent; the final assertion shows only the first fcm_chat request.
            register(context, api, token + "-off");
            shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
            api.signOut();
            register(context, api, token + "-out");
            assertEquals(List.of(registration("fcm_chat", token)), pushes(app, token));
        }
    }

    private static void register(Application context, SessionManager api, String token) throws Exception {
        // registerPushToken is a suspend function, so from Java it takes the continuation that
        // runBlocking passes in; runBlocking blocks until it completes, so the log can be read
        // right after.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> QuaberexRuntime.instance.registerPushToken(context, api, token, continuation));
    }
}
