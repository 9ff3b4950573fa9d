package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import dev.quaberex.quaberex.MainActivity;
import dev.quaberex.server.ApiServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The tests' Dart side: starts the API stand-in and MainActivity as the app starts, sends method
 * calls and host-API commands on the activity's messenger and waits for the answers while the main
 * looper runs.
 */
public final class AppHarness implements AutoCloseable {
    public final ApiServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartMessenger messenger;
    /** Every call state the app sent on the events channel. */
    public final List<CallState> events = new CopyOnWriteArrayList<>();

    public AppHarness() throws IOException {
        this(null);
    }

    /** Starts MainActivity with [launchIntent] (null: the launcher's), as a tapped notification starts it. */
    public AppHarness(android.content.Intent launchIntent) throws IOException {
        // One process per test: drop what the previous test's process kept in its singletons.
        CallController previous = CallController.Companion.getInstance();
        if (previous != null) kotlinx.coroutines.CoroutineScopeKt.cancel(previous.scope, null);
        CallController.Companion.setInstance(null);
        PushRegistrationState.INSTANCE.setLastRegistration(null);
        server = ApiServer.start(0);
        // Android focuses the window it shows.
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().windowFocusChanged(true);
        activity = controller.get();
        messenger = activity.messenger;
        BasicMessageChannel eventsChannel = new BasicMessageChannel(messenger,
                "dev.flutter.pigeon.native_calls.NativeCallsEvents.changed", new NativeCallsCodec());
        messenger.setDartHandler("dev.flutter.pigeon.native_calls.NativeCallsEvents.changed", (message, reply) -> {
            List<?> args = (List<?>) new NativeCallsCodec().decodeMessage(message);
            events.add((CallState) args.get(0));
            reply.reply(new NativeCallsCodec().encodeMessage(java.util.Collections.emptyList()));
        });
    }

    /** Calls [method] on the method channel [channel]; an error answer throws FlutterError. */
    public Object call(String channel, String method, Object arguments) {
        ByteBuffer[] answer = new ByteBuffer[1];
        boolean[] done = new boolean[1];
        messenger.dartSend(channel, JsonMethodCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, arguments)),
                reply -> {
                    answer[0] = reply;
                    done[0] = true;
                });
        await(() -> done[0]);
        return JsonMethodCodec.INSTANCE.decodeEnvelope(answer[0]);
    }

    /** Like [call], but an error answer gives its code. */
    public Object answer(String channel, String method, Object arguments) {
        try {
            return call(channel, method, arguments);
        } catch (JsonMethodCodec.FlutterError e) {
            return e.code;
        }
    }

    /** Sends a method call without waiting: slot 0 gets the answer (or the FlutterError) once it comes, slot 1 true. */
    public Object[] callLater(String channel, String method, Object arguments) {
        Object[] answer = new Object[2];
        messenger.dartSend(channel, JsonMethodCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, arguments)),
                reply -> {
                    try {
                        answer[0] = JsonMethodCodec.INSTANCE.decodeEnvelope(reply);
                    } catch (JsonMethodCodec.FlutterError e) {
                        answer[0] = e;
                    }
                    answer[1] = true;
                });
        return answer;
    }

    /** Sends a calls command on the host API; answers the call state, or throws FlutterError. */
    public CallState command(CallAction action, String value, String callId) {
        Object[] answer = commandLater(action, value, callId);
        await(() -> answer[1] != null);
        if (answer[0] instanceof JsonMethodCodec.FlutterError) throw (JsonMethodCodec.FlutterError) answer[0];
        return (CallState) answer[0];
    }

    /** Sends a calls command without waiting: slot 0 gets the call state (or the FlutterError) once it comes, slot 1 true. */
    public Object[] commandLater(CallAction action, String value, String callId) {
        NativeCallsCodec codec = new NativeCallsCodec();
        Object[] answer = new Object[2];
        CallRequest request = new CallRequest(action, value, null, callId, null);
        messenger.dartSend("dev.flutter.pigeon.native_calls.NativeCallsApi.handleCommand",
                codec.encodeMessage(java.util.Collections.singletonList(request)), reply -> {
                    List<?> list = (List<?>) codec.decodeMessage(reply);
                    answer[0] = list.size() > 1 ? new JsonMethodCodec.FlutterError((String) list.get(0), (String) list.get(1), list.get(2)) : list.get(0);
                    answer[1] = true;
                });
        return answer;
    }

    /** Points the app at the stand-in and signs in with [code]. */
    public CallState signIn(String code) {
        command(CallAction.CONFIGURE, server.baseUrl(), null);
        return command(CallAction.ENROLL, code, null);
    }

    /** Signs the account [code] in over plain HTTP, as another device would; answers its bearer token. */
    public String otherSignIn(String code) throws Exception {
        return ((JSONObject) http(null, "POST", "devices", new JSONObject().put("code", code).put("name", code))).getString("token");
    }

    /** A request of another account (token) to the stand-in; answers the JSON, or throws for an error status. */
    public Object http(String token, String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status / 100 != 2) throw new IOException("HTTP " + status + " for " + method + " " + path);
        try (InputStream in = connection.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
        }
    }

    /** The system's full-screen-intent answer (Robolectric's is always false): allowed once the permission is granted. */
    @Implements(NotificationManager.class)
    public static class FullScreenShadow extends ShadowNotificationManager {
        @Implementation
        protected boolean canUseFullScreenIntent() {
            return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.USE_FULL_SCREEN_INTENT)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /** Puts a token in Firebase messaging's own token store, as a fetch leaves it. */
    public static void firebaseHasToken(Context context, String token) throws Exception {
        new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        String version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        context.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1|*", new JSONObject()
                .put("token", token).put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString()).commit();
    }

    /** The system answers [activity]'s permission dialog, as it ends one (so that the activity can ask again). */
    public static void answerPermissions(android.app.Activity activity, int requestCode, String[] permissions, int[] results) {
        android.content.Intent data = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, android.app.Activity.RESULT_OK, data);
    }

    /** Runs the main looper until [condition] holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        controller.pause().stop().destroy();
        server.stop();
    }
}
