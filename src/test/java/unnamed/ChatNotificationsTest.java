/*
 * Tests the "dev.quaberex/chat-notifications" channel through app.answer. takeTap hands over the
 * chat_id and message_id extras of intents delivered to the activity. prepare and status read the
 * app switch and the "quaberex_chat_messages_v1" channel, and settings opens a system settings
 * page. In the last check app.answer gives the error code as its value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {
    private static final String CHANNEL = "dev.quaberex/chat-notifications";

    /**
     * A HashMap is used because a missing extra must appear as a null value, which Map.of refuses.
     */
    private static Map<String, String> tap(String chatId, String messageId) {
        Map<String, String> tap = new HashMap<>();
        tap.put("chat_id", chatId);
        tap.put("message_id", messageId);
        return tap;
    }

    // The chat of the launch intent and of a new intent each come back once from takeTap, then null.
    @Test
    public void tappedChatComesBackOnceFromTakeTap() throws Exception {
        // The launch intent carries both extras.
        try (AppHarness app = new AppHarness(new Intent().putExtra("chat_id", "c1").putExtra("message_id", "m1"))) {
            assertEquals(tap("c1", "m1"), app.answer(CHANNEL, "takeTap", null));
            assertNull(app.answer(CHANNEL, "takeTap", null));
            // The new intent carries only chat_id, so message_id comes back null.
            app.controller.newIntent(new Intent().putExtra("chat_id", "c2"));
            assertEquals(tap("c2", null), app.answer(CHANNEL, "takeTap", null));
            assertNull(app.answer(CHANNEL, "takeTap", null));
        }
    }

    // Prepare creates the chat channel and answers the switch; status follows the switch and the channel's importance.
    @Test
    public void prepareAndStatusFollowTheSystem() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // The notification permission is granted up front so prepare does not stop to ask for
            // it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
            NotificationManager manager = app.activity.getSystemService(NotificationManager.class);
            assertEquals(true, app.answer(CHANNEL, "prepare", null));
            // Importance 4 is NotificationManager.IMPORTANCE_HIGH.
            assertEquals(4, manager.getNotificationChannel("quaberex_chat_messages_v1").getImportance());
            assertEquals(true, app.answer(CHANNEL, "status", null));
            // Recreating the channel with importance 0, IMPORTANCE_NONE, turns status false though
            // the app switch is on.
            manager.createNotificationChannel(new NotificationChannel("quaberex_chat_messages_v1", "M", 0));
            assertEquals(false, app.answer(CHANNEL, "status", null));
            // With the app switch off, prepare answers false as well as status.
            shadowOf(manager).setNotificationsEnabled(false);
            assertEquals(false, app.answer(CHANNEL, "prepare", null));
            assertEquals(false, app.answer(CHANNEL, "status", null));
        }
    }

    // Settings opens the channel page when notifications are on, else the app's page; no page gives the error.
    @Test
    public void settingsPagesAndTheError() throws Exception {
        try (AppHarness app = new AppHarness()) {
            ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
            app.answer(CHANNEL, "settings", null);
            // getNextStartedActivity takes the intent off the queue, so the next call sees only
            // the following page.
            Intent page = shadow.getNextStartedActivity();
            assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", page.getAction());
            assertEquals("quaberex_chat_messages_v1", page.getStringExtra("android.provider.extra.CHANNEL_ID"));
            shadowOf(app.activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            app.answer(CHANNEL, "settings", null);
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadow.getNextStartedActivity().getAction());
            // checkActivities(true) makes startActivity fail when no activity resolves, so neither
            // page can open.
            shadow.checkActivities(true);
            assertEquals("chat_notifications", app.answer(CHANNEL, "settings", null));
        }
    }
}
