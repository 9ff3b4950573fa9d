package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsChannelTest {
    private static final String CHANNEL = "dev.example/phone_setup";
    private static final String CAMERA = "android.permission.CAMERA";

    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"1", "Ann", "+100"});
            cursor.addRow(new Object[]{"1", "Ann", "+101"});
            cursor.addRow(new Object[]{"2", "Bob", "+200"});
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String error(AppHarness app, String method, Object arguments) {
        try {
            app.call(CHANNEL, method, arguments);
            throw new AssertionError("no error");
        } catch (JsonMethodCodec.FlutterError e) {
            return e.code;
        }
    }

    // The status call answers the four permissions, none asked yet.
    @Test
    public void statusListsTheFourPermissions() throws Exception {
        try (AppHarness app = new AppHarness()) {
            assertEquals(Map.of("contacts", "notDetermined", "microphone", "notDetermined", "camera", "notDetermined",
                    "notifications", "notDetermined"), app.call(CHANNEL, "status", null));
        }
    }

    // A request asks the system; refused then denied, rationale canAskAgain, grant granted; notifications follow the switch.
    @Test
    public void requestAndStatusRules() throws Exception {
        try (AppHarness app = new AppHarness()) {
            Object[] answer = app.callLater(CHANNEL, "request", Map.of("permission", "camera"));
            AppHarness.await(() -> shadowOf(app.activity).getLastRequestedPermission() != null);
            assertEquals(CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
            app.activity.onRequestPermissionsResult(870, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            AppHarness.await(() -> answer[1] != null);
            assertEquals("denied", ((Map<?, ?>) answer[0]).get("camera"));
            shadowOf(app.activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
            assertEquals("canAskAgain", ((Map<?, ?>) app.call(CHANNEL, "status", null)).get("camera"));
            Application context = RuntimeEnvironment.getApplication();
            shadowOf(context).grantPermissions(CAMERA, "android.permission.POST_NOTIFICATIONS");
            Map<?, ?> status = (Map<?, ?>) app.call(CHANNEL, "status", null);
            assertEquals("granted", status.get("camera"));
            assertEquals("granted", status.get("notifications"));
            shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            assertEquals("restricted", ((Map<?, ?>) app.call(CHANNEL, "status", null)).get("notifications"));
        }
    }

    // Contacts need READ_CONTACTS; an unknown permission is refused; openSettings starts the app's settings page.
    @Test
    public void contactsUnknownPermissionAndSettings() throws Exception {
        try (AppHarness app = new AppHarness()) {
            Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
            assertEquals("permission_denied", error(app, "contacts", null));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
            assertEquals(List.of(Map.of("id", "1", "name", "Ann", "phones", List.of("+100", "+101")),
                    Map.of("id", "2", "name", "Bob", "phones", List.of("+200"))), app.call(CHANNEL, "contacts", null));
            assertEquals("unknown_permission", error(app, "request", Map.of("permission", "bluetooth")));
            assertEquals(true, app.call(CHANNEL, "openSettings", null));
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        }
    }
}
