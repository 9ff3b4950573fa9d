/*
 * Serves permission statuses and phone contacts to a platform channel. The constructor builds the
 * channel, a main-thread scope under a supervisor job, a preferences file of asked-before flags
 * and a fixed map from channel names to Android permissions, then installs the handler.
 * getStatuses runs getStatus for each mapped permission. getStatus combines the grant check, the
 * current activity's rationale flag and the stored flag into granted, canAskAgain, denied or
 * notDetermined; notifications can also be restricted.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;

/**
 * Reports the state of the app's runtime permissions over a platform channel.
 */
public final class PermissionManager {

    public final Context                     context;
    public final TaskWrapper          pluginHolder;
    public final Permissions          permissions;
    public final SuspendBlock2 suspendBlock;
    public final PlatformChannel              channel;
    public final CoroutineScope                    scope;
    /**
     * Holds one boolean per permission string, which getStatus reads as asked before; it is absent
     * and read as false until the requester writes it.
     */
    public final SharedPreferences              prefs;
    /**
     * Maps channel names to permission strings in a linked map, so getStatuses returns them in
     * this order: contacts, microphone, camera, notifications.
     */
    public final Map<String, String>                       permissionMap;
    /** Cancels the scope's work when the plugin detaches. */
    public final CompletableJob job;
    /** Asks through permissions after writing the permission's "asked before" flag into prefs. */
    public final PermissionRequester requester;

    public PermissionManager(MessageChannelHandler messenger, Context context, TaskWrapper pluginHolder, Permissions permissions, SuspendBlock2 suspendBlock) {
        this.context = context;
        this.pluginHolder = pluginHolder;
        this.permissions = permissions;
        this.suspendBlock = suspendBlock;
        this.channel = new PlatformChannel(messenger, "dev.example/phone_setup");
        this.job = SupervisorKt.SupervisorJob(null);
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        // The immediate main dispatcher runs work at once when already on the main thread, and the
        // supervisor job keeps one failed child from cancelling the others.
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain().getImmediate()));
        this.prefs = context.getSharedPreferences("example_os_permissions", Context.MODE_PRIVATE);
        this.permissionMap = MapsKt.linkedMapOf(new Pair("contacts", "android.permission.READ_CONTACTS"), new Pair("microphone", "android.permission.RECORD_AUDIO"), new Pair("camera", "android.permission.CAMERA"), new Pair("notifications", "android.permission.POST_NOTIFICATIONS"));
        this.requester = new AskedPermissionRequester(this.prefs, permissions);
        // The handler is installed last, after every field it may read has been set.
        this.channel.setHandler(new IndexedCallback(9, this));
    }

    public final boolean hasPermission(String str) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return this.context.checkSelfPermission(str) == 0;
    }

    public final String getStatus(String str) {
        if (Intrinsics.areEqual(str, "android.permission.POST_NOTIFICATIONS")) {
            boolean areNotificationsEnabled = this.context.getSystemService(NotificationManager.class).areNotificationsEnabled();
            // Below API 33 there is no notification permission to grant, and on API 33+ it may
            // already be granted; in both cases the system's notification switch decides between
            // granted and restricted. Otherwise the general rules below apply.
            if (Build.VERSION.SDK_INT < 33 || hasPermission(str)) {
                return areNotificationsEnabled ? "granted" : "restricted";
            }
        }
        boolean granted = hasPermission(str);
        Activity activity = ((VideoPlugin) this.pluginHolder.payload).activity;
        // With no attached activity the rationale flag is false, so the result falls back to the
        // stored flag.
        boolean canShowRationale = activity != null ? activity.shouldShowRequestPermissionRationale(str) : false;
        boolean askedBefore = this.prefs.getBoolean(str, false);
        // Checks run in order: not granted, no rationale and asked before gives denied, while
        // never asked gives notDetermined.
        return granted ? "granted" : canShowRationale ? "canAskAgain" : askedBefore ? "denied" : "notDetermined";
    }

    public final LinkedHashMap getStatuses() {
        Map map = this.permissionMap;
        // mapCapacity sizes the map so that every entry fits without a rehash.
        LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            linkedHashMap.put(entry.getKey(), getStatus((String) entry.getValue()));
        }
        return linkedHashMap;
    }

    /**
     * The phone's contacts that have a phone number, in display-name order: one map per contact
     * with its id, name and phone numbers. Reads the contacts provider, so call it off the main
     * thread.
     */
    public final List<Map<String, Object>> loadContacts() {
        LinkedHashMap<String, Map<String, Object>> contacts = new LinkedHashMap<>();
        // The query returns one row per phone number, so a contact with two numbers appears on two
        // rows, sorted by display name.
        Cursor cursor = this.context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // Without a cursor, the result is an empty list.
        if (cursor == null) return new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                // Rows without a contact id cannot be grouped and are skipped.
                if (id == null) continue;
                // Rows are grouped by contact id, and the linked map keeps each contact in its
                // first-seen, name-sorted order. Example: rows (7, A, n1), (7, A, n2), (3, B, n3)
                // give [{id 7, A, [n1, n2]}, {id 3, B, [n3]}].
                Map<String, Object> contact = contacts.get(id);
                if (contact == null) {
                    contact = new LinkedHashMap<>();
                    contact.put("id", id);
                    contact.put("name", cursor.getString(1));
                    contact.put("phones", new ArrayList<String>());
                    contacts.put(id, contact);
                }
                String number = cursor.getString(2);
                // Null numbers are skipped, so a contact whose only rows lack a number gets an
                // empty phones list.
                if (number != null) ((List<String>) contact.get("phones")).add(number);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return new ArrayList<>(contacts.values());
    }
}
