/*
 * Tests the "dev.quaberex.locale" channel, where setLanguage stores a language choice with a
 * revision and answers either a map or an error code. set flattens an answer to
 * "language/revision" or the code, and syncs pulls the JSON bodies of the
 * device-notification-language PUTs from the server log. The second test checks
 * QuaberexRuntime.currentLanguage against the system locale.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import dev.quaberex.quaberex.R;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageChannelTest {
    private static String set(AppHarness app, String language) {
        Object answer = app.answer("dev.quaberex.locale", "setLanguage", Map.of("language", language));
        // A Map answer becomes "language/revision"; any other answer is the error code string.
        return answer instanceof Map ? ((Map<?, ?>) answer).get("language") + "/" + ((Map<?, ?>) answer).get("revision") : (String) answer;
    }

    private static List<String> syncs(AppHarness app) {
        // Keeps the JSON body, which starts at the first brace of the log line.
        return app.server.log().stream().filter(l -> l.startsWith("PUT device-notification-language"))
                .map(l -> l.substring(l.indexOf('{'))).collect(Collectors.toList());
    }

    // Set, repeat and refuse through the channel; each change syncs once (none signed out); native text follows.
    @Test
    public void languageChangesSyncOnceAndLocalizeNativeText() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // The first plugin is taken as a VideoPlugin, and its galleryHelper bridge's store is
            // waited on below.
            QuaberexBridge bridge = ((VideoPlugin) app.activity.plugins.get(0)).galleryHelper;
            // Signing out first means the ru choice is stored without a sync, so only en/2 and
            // ru/3 are expected on the server.
            CallController.getInstance(app.activity).api.signOut();
            assertEquals("ru/1", set(app, "ru"));
            app.signIn("alice");
            assertEquals("en/2", set(app, "en"));
            AppHarness.await(() -> bridge.store != null);
            // Repeating en keeps revision 2 and adds no sync.
            assertEquals("en/2", set(app, "en"));
            // de is refused and the revision does not move.
            assertEquals("unsupported_language", set(app, "de"));
            assertEquals("Decline", QuaberexRuntime.text(app.activity, R.string.quaberex_native_decline));
            assertEquals("ru/3", set(app, "ru"));
            assertEquals("Отклонить", QuaberexRuntime.text(app.activity, R.string.quaberex_native_decline));
            Map<?, ?> info = (Map<?, ?>) app.call("dev.quaberex.locale", "getLanguage", null);
            assertEquals("ru/3", info.get("language") + "/" + info.get("revision"));
            // Syncs are sent asynchronously, so the log is polled until both have arrived.
            AppHarness.await(() -> syncs(app).size() >= 2);
            assertEquals(List.of("{\"language\":\"en\",\"revision\":2}", "{\"language\":\"ru\",\"revision\":3}"), syncs(app));
        }
    }

    // Without a stored supported choice the system's Russian gives ru, any other locale en.
    @Test
    @Config(qualifiers = "ru")
    public void noStoredChoiceFollowsTheSystemLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the Russian system locale gives ru at revision 0.
        assertEquals(new LocaleInfo(0, "ru"), QuaberexRuntime.currentLanguage(context));
        // A stored unsupported "de" is ignored, so the system's ru still applies.
        context.getSharedPreferences("acme_device_language", 0).edit().putString("language", "de").commit();
        assertEquals("ru", QuaberexRuntime.currentLanguage(context).getLanguage());
        // A German system locale falls back to en.
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("en", QuaberexRuntime.currentLanguage(context).getLanguage());
    }
}
