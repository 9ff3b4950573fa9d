/*
 * Robolectric tests that drive the permissions channel through AppHarness and check its replies
 * against Android state that the tests set on shadows: granted permissions, the rationale flag,
 * the notifications switch and a contacts provider. Each test opens its own harness in
 * try-with-resources, so the harness is closed when the test ends. Calls that wait on a system
 * prompt go through callLater, and the test answers the prompt itself before it reads the reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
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
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionsChannelTest {
    private static final String CHANNEL = "dev.example/phone_setup";
    private static final String CAMERA = "android.permission.CAMERA";

    /**
     * Contacts provider that the third test registers; query ignores the uri, selection and sort
     * order, always answers three fixed rows, and the other operations do nothing.
     */
    public static class Contacts extends ContentProvider {
        public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each row is split on spaces into three values that fill the projection's columns in
            // order, so the expected result holds only if the channel asks for id, name and number
            // in that order; Ann's two rows share id 1.
            for (String row : new String[]{"1 Ann +100", "1 Ann +101", "2 Bob +200"}) cursor.addRow(row.split(" "));
            return cursor;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Calls status and picks one permission's entry from the returned map, for example "camera".
     */
    private static Object status(AppHarness app, String permission) {
        return ((Map<?, ?>) app.answer(CHANNEL, "status", null)).get(permission);
    }

    // The status call answers the four permissions, none asked yet.
    @Test
    public void statusListsTheFourPermissions() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // A fresh harness has granted nothing and shown no prompt, so every entry is
            // notDetermined; the map comparison ignores entry order.
            assertEquals(Map.of("contacts", "notDetermined", "microphone", "notDetermined", "camera", "notDetermined",
                    "notifications", "notDetermined"), app.answer(CHANNEL, "status", null));
        }
    }

    // A refused request gives denied; rationale canAskAgain; a grant granted; notifications follow the switch.
    @Test
    public void requestAndStatusRules() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // callLater returns at once because the reply only comes after the prompt is answered;
            // the test waits for slot 1 to be set and then reads the reply from slot 0.
            Object[] answer = app.callLater(CHANNEL, "request", Map.of("permission", "camera"));
            AppHarness.await(() -> shadowOf(app.activity).getLastRequestedPermission() != null);
            assertEquals(CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
            // -1 is PackageManager.PERMISSION_DENIED, so the camera request is refused.
            AppHarness.answerPermissions(app.activity, 870, new String[]{CAMERA}, new int[]{-1});
            AppHarness.await(() -> answer[1] != null);
            assertEquals("denied", ((Map<?, ?>) answer[0]).get("camera"));
            // Once the system would show a rationale, the still-refused camera reads canAskAgain
            // instead of denied.
            shadowOf(app.activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
            assertEquals("canAskAgain", status(app, "camera"));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, "android.permission.POST_NOTIFICATIONS");
            assertEquals("granted", status(app, "camera"));
            assertEquals("granted", status(app, "notifications"));
            // With the app's notifications switched off, notifications read restricted even though
            // POST_NOTIFICATIONS stays granted.
            shadowOf(app.activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            assertEquals("restricted", status(app, "notifications"));
        }
    }

    // Contacts need READ_CONTACTS; an unknown permission is refused; openSettings answers whether a page opened.
    @Test
    public void contactsUnknownPermissionAndSettings() throws Exception {
        try (AppHarness app = new AppHarness()) {
            ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
            // Registers the fixed provider under ContactsContract.AUTHORITY so that the channel's
            // contacts query reaches it.
            Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
            assertEquals("permission_denied", app.answer(CHANNEL, "contacts", null));
            shadow.grantPermissions("android.permission.READ_CONTACTS");
            // Rows that share an id merge into one contact and keep their numbers in row order:
            // Ann's +100 and +101 form one phones list, and Bob keeps +200.
            assertEquals(List.of(Map.of("id", "1", "name", "Ann", "phones", List.of("+100", "+101")),
                    Map.of("id", "2", "name", "Bob", "phones", List.of("+200"))), app.answer(CHANNEL, "contacts", null));
            assertEquals("unknown_permission", app.answer(CHANNEL, "request", Map.of("permission", "bluetooth")));
            // Robolectric records the started intent by default, so the test can read its action
            // back from getNextStartedActivity.
            assertEquals(true, app.answer(CHANNEL, "openSettings", null));
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadow.getNextStartedActivity().getAction());
            // With checking on, Robolectric makes startActivity fail for an intent that no
            // activity resolves, so the same call now answers false.
            shadow.checkActivities(true);
            assertEquals(false, app.answer(CHANNEL, "openSettings", null));
        }
    }
}
