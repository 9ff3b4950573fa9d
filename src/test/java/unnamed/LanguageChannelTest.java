package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
    private static final String CHANNEL = "dev.quaberex.locale";

    private static String language(Object answer) {
        Map<?, ?> map = (Map<?, ?>) answer;
        return map.get("language") + "/" + ((Number) map.get("revision")).longValue();
    }

    private static List<String> syncs(AppHarness app) {
        return app.server.log().stream().filter(l -> l.startsWith("PUT device-notification-language"))
                .collect(Collectors.toList());
    }

    private static QuaberexBridge bridge(AppHarness app) {
        return ((VideoPlugin) app.activity.plugins.get(0)).galleryHelper;
    }

    // Set, read back, repeat and refuse through the channel; each change syncs once; native text follows.
    @Test
    public void languageChangesSyncOnceAndLocalizeNativeText() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            assertEquals("ru/1", language(app.call(CHANNEL, "setLanguage", Map.of("language", "ru"))));
            AppHarness.await(() -> bridge(app).store != null);
            assertEquals("ru/1", language(app.call(CHANNEL, "getLanguage", null)));
            assertEquals("Отклонить", QuaberexRuntime.text(app.activity, R.string.quaberex_native_decline));
            assertEquals("ru/1", language(app.call(CHANNEL, "setLanguage", Map.of("language", "ru"))));
            try {
                app.call(CHANNEL, "setLanguage", Map.of("language", "de"));
                fail();
            } catch (JsonMethodCodec.FlutterError e) {
                assertEquals("unsupported_language", e.code);
            }
            assertEquals("en/2", language(app.call(CHANNEL, "setLanguage", Map.of("language", "en"))));
            AppHarness.await(() -> syncs(app).size() >= 2);
            assertEquals(List.of("PUT device-notification-language {\"language\":\"ru\",\"revision\":1}",
                    "PUT device-notification-language {\"language\":\"en\",\"revision\":2}"), syncs(app));
            assertEquals("Decline", QuaberexRuntime.text(app.activity, R.string.quaberex_native_decline));
        }
    }

    // Without a stored (supported) choice the system's Russian gives ru, any other locale en.
    @Test
    @Config(qualifiers = "ru")
    public void noStoredChoiceFollowsTheSystemLanguage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ru", QuaberexRuntime.currentLanguage(context).getLanguage());
        context.getSharedPreferences("acme_device_language", 0).edit().putString("language", "de").commit();
        assertEquals("ru", QuaberexRuntime.currentLanguage(context).getLanguage());
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("en", QuaberexRuntime.currentLanguage(context).getLanguage());
    }

    // A change made without a session is not synced; the next change after sign-in is.
    @Test
    public void syncNeedsASessionAndAnAcceptedAnswer() throws Exception {
        try (AppHarness app = new AppHarness()) {
            CallController.getInstance(app.activity).api.signOut();
            app.call(CHANNEL, "setLanguage", Map.of("language", "ru"));
            app.signIn("alice");
            app.call(CHANNEL, "setLanguage", Map.of("language", "en"));
            AppHarness.await(() -> bridge(app).store != null);
            assertEquals(1, syncs(app).size());
            assertTrue(syncs(app).get(0).contains("\"revision\":2"));
        }
    }
}
