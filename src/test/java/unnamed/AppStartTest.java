/*
 * Starts the app through AppHarness and checks that seven listed channels each have a handler on
 * the harness messenger, then calls getLanguage on the locale channel and expects the returned map
 * to report English.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startingMainActivityOpensEveryChannel() throws Exception {
        // Try-with-resources closes the harness after the checks, even when an assertion fails.
        try (AppHarness app = new AppHarness()) {
            for (String channel : new String[]{"dev.quaberex/chat", "dev.quaberex.locale",
                    "dev.quaberex/incoming-call-setup", "dev.example/phone_setup", "dev.quaberex/voice",
                    "dev.quaberex/chat-notifications", "dev.flutter.pigeon.native_calls.NativeCallsApi.handleCommand"}) {
                assertTrue(channel, app.messenger.hasHandler(channel));
            }
            Map<?, ?> language = (Map<?, ?>) app.call("dev.quaberex.locale", "getLanguage", null);
            assertEquals("en", language.get("language"));
        }
    }
}
