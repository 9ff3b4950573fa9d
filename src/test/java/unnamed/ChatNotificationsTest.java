package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {
    private static final String CHANNEL = "dev.quaberex/chat-notifications";
    private static final String CHAT_CHANNEL = "quaberex_chat_messages_v1";

    private static Map<String, String> tap(String chatId, String messageId) {
        Map<String, String> tap = new HashMap<>();
        tap.put("chat_id", chatId);
        tap.put("message_id", messageId);
        return tap;
    }

    // The chat of the launch intent and of a new intent each come back once from takeTap, then null.
    @Test
    public void tappedChatComesBackOnceFromTakeTap() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("chat_id", "c1").putExtra("message_id", "m1");
        try (AppHarness app = new AppHarness(launch)) {
            assertEquals(tap("c1", "m1"), app.call(CHANNEL, "takeTap", null));
            assertNull(app.call(CHANNEL, "takeTap", null));
            app.controller.newIntent(new Intent().putExtra("chat_id", "c2"));
            assertEquals(tap("c2", null), app.call(CHANNEL, "takeTap", null));
            assertNull(app.call(CHANNEL, "takeTap", null));
        }
    }

    // Prepare creates the chat channel and answers the switch; status follows the switch and the channel's importance.
    @Test
    public void prepareAndStatusFollowTheSystem() throws Exception {
        try (AppHarness app = new AppHarness()) {
            Application context = RuntimeEnvironment.getApplication();
            shadowOf(context).grantPermissions("android.permission.POST_NOTIFICATIONS");
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            assertEquals(true, app.call(CHANNEL, "prepare", null));
            assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(CHAT_CHANNEL).getImportance());
            assertEquals(true, app.call(CHANNEL, "status", null));
            manager.createNotificationChannel(new NotificationChannel(CHAT_CHANNEL, "Messages", NotificationManager.IMPORTANCE_NONE));
            assertEquals(false, app.call(CHANNEL, "status", null));
            shadowOf(manager).setNotificationsEnabled(false);
            assertEquals(false, app.call(CHANNEL, "prepare", null));
            assertEquals(false, app.call(CHANNEL, "status", null));
        }
    }

    // Settings opens the channel page when notifications are on, else the app's page; no settings page gives the error.
    @Test
    public void settingsPagesAndTheError() throws Exception {
        try (AppHarness app = new AppHarness()) {
            Application context = RuntimeEnvironment.getApplication();
            app.call(CHANNEL, "settings", null);
            Intent page = shadowOf(context).getNextStartedActivity();
            assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", page.getAction());
            assertEquals(CHAT_CHANNEL, page.getStringExtra("android.provider.extra.CHANNEL_ID"));
            shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            app.call(CHANNEL, "settings", null);
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(context).getNextStartedActivity().getAction());
            shadowOf(context).checkActivities(true);
            try {
                app.call(CHANNEL, "settings", null);
                throw new AssertionError("no error");
            } catch (JsonMethodCodec.FlutterError e) {
                assertEquals("chat_notifications", e.code);
            }
        }
    }
}
