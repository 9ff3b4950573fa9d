package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reports the state of the app's runtime permissions over a platform channel.
 */
public final class PermissionManager {

    /**
     * Insertion-ordered, so getStatuses reports contacts, microphone, camera, notifications in
     * this order.
     */
    public final Context                     context;
    public final TaskWrapper          pluginHolder;
    public final Permissions          permissions;
    public final SuspendBlock2 suspendBlock;
    public final PlatformChannel              channel;
    public final CoroutineScope2                    scope;
    public final SharedPreferences              prefs;
    public final Map                       permissionMap;

    public PermissionManager(MessageChannelHandler messenger, Context context, TaskWrapper pluginHolder, Permissions permissions, SuspendBlock2 suspendBlock) {
        this.context = context;
        this.pluginHolder = pluginHolder;
        this.permissions = permissions;
        this.suspendBlock = suspendBlock;
        this.channel = new PlatformChannel(messenger, "dev.example/phone_setup");
        RootJob job = new RootJob();
        MainDispatcherBase mainDispatcher = DispatcherRegistry.main;
        this.scope = ScopeFactory.create(Empty.plus(job, MainDispatcherSource.dispatcher.immediate));
        // Holds one flag per Android permission string; getStatus reads it to tell "denied" from
        // "notDetermined". Mode 0 keeps the file private to the app.
        this.prefs = context.getSharedPreferences("example_os_permissions", 0);
        this.permissionMap = MapUtils.linkedMapOf(new KeyValuePair("contacts", "android.permission.READ_CONTACTS"), new KeyValuePair("microphone", "android.permission.RECORD_AUDIO"), new KeyValuePair("camera", "android.permission.CAMERA"), new KeyValuePair("notifications", "android.permission.POST_NOTIFICATIONS"));
        this.channel.setHandler(new IndexedCallback(9, this));
    }

    public final boolean hasPermission(String str) {
        // 0 is PackageManager.PERMISSION_GRANTED; any other result counts as not granted.
        return this.context.checkSelfPermission(str) == 0;
    }

    public final String getStatus(String str) {
        if (Intrinsics.areEqual(str, "android.permission.POST_NOTIFICATIONS")) {
            boolean areNotificationsEnabled = this.context.getSystemService(NotificationManager.class).areNotificationsEnabled();
            // Below API 33, or once the permission is held, the system notification switch
            // decides. On 33+ without the permission, the generic path below applies.
            if (Build.VERSION.SDK_INT < 33 || hasPermission(str)) {
                return areNotificationsEnabled ? "granted" : "restricted";
            }
        }
        boolean granted = hasPermission(str);
        Activity activity = ((VideoPlugin) this.pluginHolder.target).activity;
        // With no attached activity, no rationale can be checked, so the stored flag decides.
        boolean canShowRationale = activity != null ? activity.shouldShowRequestPermissionRationale(str) : false;
        boolean askedBefore = this.prefs.getBoolean(str, false);
        // The order of checks matters: granted, then canAskAgain, then denied if asked before,
        // otherwise notDetermined.
        return granted ? "granted" : canShowRationale ? "canAskAgain" : askedBefore ? "denied" : "notDetermined";
    }

    public final LinkedHashMap getStatuses() {
        Map map = this.permissionMap;
        LinkedHashMap linkedHashMap = new LinkedHashMap(MapUtils.mapCapacity(map.size()));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            linkedHashMap.put(entry.getKey(), getStatus((String) entry.getValue()));
        }
        return linkedHashMap;
    }
}
