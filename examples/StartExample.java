/*
 * Drives the app from a script of text lines inside a Robolectric test, reading the lines in
 * order. Each line has its $NAME variables expanded, is sent by its first word to one action in
 * run(String[]), and its answer is printed. After each line the main looper runs for 50 ms. New
 * entries in the server's request log and in the diagnostics log are then printed, along with a
 * stop of the call service or a close of the shown screen. The counters logged and diagnosed
 * remember how far each log was already printed, so each entry is printed once. The field shown is
 * the screen that clicks, screenshots and dialog answers act on; it falls back to the main
 * activity once it finishes.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.quaberex.native_calls.IncomingCallActivity;
import dev.quaberex.native_calls.QuaberexCallService;
import dev.quaberex.native_calls.QuaberexMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the Dart side: starts the API stand-in and MainActivity, runs the lines of the file named by
 * -Dexample.calls, prints each answer, each call state the app sends to Dart ("event") and each
 * request the app sent to the stand-in ("server got"). Lines:
 * <pre>
 * CHANNEL METHOD [json]            a method call
 * calls ACTION [value|-] [callId]  a command on the calls host API
 * as CODE METHOD PATH [json]       account CODE (bob) over plain HTTP
 * incoming CALLID                  IncomingCallActivity with quaberex:CALLID; prints its texts
 * service [decline CALLID]         QuaberexCallService with the intent the app last started, or a decline
 * token TOKEN                      a new push token, as Firebase gives it (and keeps in its store)
 * grant PERMISSION                 the user grants it (permission dialogs are denied until then)
 * tap CHATID [MESSAGEID]           the user taps a chat notification while the app runs (a new intent)
 * speak MS                         the microphone's part while a recording runs: MS of audio
 * click TEXT                       the user clicks the control that shows TEXT on the shown screen
 * view CALLID [local]              Flutter creates the platform view example.app/video for that call
 * screenshot FILE.png              the shown screen
 * wait MS                          lets MS pass
 * </pre>
 * "... => NAME" keeps the answer's id (a call state's callId) as $NAME; $ALICE, $BOB, $SERVER, $UUID (new
 * each time) are given. Lines of the log tag CallDiagnostics are printed as they come.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHarness.FullScreenShadow.class)
public class StartExample {
    /**
     * Values for $NAME: ALICE, BOB and SERVER are set at start, and each "=> NAME" adds the id of
     * that line's answer.
     */
    private final Map<String, String> vars = new HashMap<>();
    /**
     * Bearer token per account code, fetched by the first "as" line for that code and reused by
     * every later one.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private AppHarness app;
    private Activity shown;
    private ServiceController<QuaberexCallService> service;
    /**
     * Compared by identity, because getLastRequestedPermission returns the same request object on
     * every poll until a new one comes; each request object is answered once.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * startId grows by one per start command, as Android numbers them; viewId gives each created
     * platform view a new id; logged and diagnosed are print positions in the two logs.
     */
    private int startId, logged, diagnosed, viewId;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("example.calls", "examples/calls.txt");
        try (AppHarness harness = new AppHarness()) {
            app = harness;
            shown = app.activity;
            // A phone offers Telecom's connection services.
            shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE, true);
            NativeCallsCodec codec = new NativeCallsCodec();
            // Handler for the events channel: the decoded message is a list whose first element is
            // the CallState; the empty-list reply completes the app's send.
            app.messenger.setDartHandler("dev.flutter.pigeon.native_calls.NativeCallsEvents.changed", (message, reply) -> {
                out("event " + describe((CallState) ((List<?>) codec.decodeMessage(message)).get(0)));
                reply.reply(codec.encodeMessage(List.of()));
            });
            // Account ids are name-based UUIDs of "quaberex-account:" plus the code, so $ALICE and
            // $BOB are the same on every run.
            for (String code : new String[]{"alice", "bob"}) {
                vars.put(code.toUpperCase(), UUID.nameUUIDFromBytes(("quaberex-account:" + code).getBytes(StandardCharsets.UTF_8)).toString());
            }
            vars.put("SERVER", app.server.baseUrl());
            System.out.println("API stand-in at " + app.server.baseUrl() + ", MainActivity started; calls from " + file);
            for (String line : Files.readAllLines(new File(file).toPath())) {
                if (line.isBlank() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // keep[0] is the command and keep[1], when present, the variable that receives the
                // answer's id.
                String[] keep = line.split(" => ");
                Object answer;
                try {
                    // Expansion happens before the split, so variables may stand anywhere, the
                    // command word included.
                    answer = run(expand(keep[0].trim()).split(" ", 2));
                } catch (Exception | AssertionError e) {
                    answer = e instanceof JsonMethodCodec.FlutterError ? "error " + e.getMessage() : "failed: " + e;
                }
                runFor(50);
                if (answer != null) out(answer instanceof CallState ? describe((CallState) answer) : clip(answer.toString()));
                if (keep.length > 1 && answer instanceof CallState) vars.put(keep[1].trim(), ((CallState) answer).callId);
                // A JSON-object answer keeps its "id" field; optString stores an empty string when
                // the field is absent.
                if (keep.length > 1 && String.valueOf(answer).startsWith("{")) vars.put(keep[1].trim(), new JSONObject(answer.toString()).optString("id"));
                for (List<String> log = app.server.log(); logged < log.size(); logged++) out("server got " + clip(log.get(logged)));
                for (List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(CallDiagnostics.TAG); diagnosed < log.size(); diagnosed++) {
                    out("diagnostics " + clip(log.get(diagnosed).msg));
                }
                // A service that called stopSelf is destroyed and dropped, so the next "service"
                // line builds a fresh one.
                if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    service = null;
                    out("the call service stopped");
                }
                // A finished incoming-call screen hands clicks and screenshots back to the main
                // activity.
                if (shown.isFinishing()) {
                    shown = app.activity;
                    out("the incoming-call screen closed");
                }
            }
        }
    }

    /**
     * first[0] is the command word and first[1] the rest. For an unknown word the line is a method
     * call: "chat send {\"x\": 1}" gives channel chat, method send and the parsed object as
     * arguments.
     */
    private Object run(String[] first) throws Exception {
        String rest = first.length > 1 ? first[1] : "";
        String[] a = rest.split(" ");
        Application context = RuntimeEnvironment.getApplication();
        switch (first[0]) {
            case "calls":
                // "-" or a missing value passes null. The command's answer is awaited until slot 1
                // is set, and slot 0 then holds the result or a FlutterError.
                Object[] command = app.commandLater(CallAction.valueOf(a[0]), a.length > 1 && !a[1].equals("-") ? a[1] : null, a.length > 2 ? a[2] : null);
                awaitAnswer(() -> command[1] != null);
                if (command[0] instanceof JsonMethodCodec.FlutterError) throw (JsonMethodCodec.FlutterError) command[0];
                return command[0];
            case "as":
                // At most four parts (code, method, path, body), so a JSON body may contain
                // spaces.
                String[] p = rest.split(" ", 4);
                // Requests made here, including a first device registration, are counted past in
                // logged so "server got" shows only the app's own requests.
                int before = app.server.log().size();
                if (!tokens.containsKey(p[0])) {
                    tokens.put(p[0], new JSONObject(http("POST", "devices", "{\"code\":\"" + p[0] + "\"}", null)).getString("token"));
                }
                String answer = http(p[1], p[2], p.length > 3 ? p[3] : null, tokens.get(p[0]));
                logged += app.server.log().size() - before;
                return answer;
            case "incoming":
                Intent view = new Intent(context, IncomingCallActivity.class).setData(Uri.parse("quaberex:" + a[0]));
                // setup() runs the activity's create, start and resume, and window focus is given
                // as on a device; the 300 ms let its posted work run before the texts are read.
                shown = Robolectric.buildActivity(IncomingCallActivity.class, view).setup().windowFocusChanged(true).get();
                runFor(300);
                return texts(shown.getWindow().getDecorView(), new StringBuilder("screen:"));
            case "service":
                boolean decline = a[0].equals("decline");
                Intent intent = decline ? new Intent(context, QuaberexCallService.class).setAction("decline").setData(Uri.parse("quaberex:" + a[1])) : null;
                // All queued start intents are drained and only the last is used, since it is the
                // one the app last started.
                for (Intent next; !decline && (next = shadowOf(context).getNextStartedService()) != null; ) intent = next;
                if (intent == null) return "no call service was started";
                // The service is built once and reused, so the call it holds survives between
                // lines until it stops itself.
                if (service == null) service = Robolectric.buildService(QuaberexCallService.class, intent).create();
                service.withIntent(intent).startCommand(0, ++startId);
                return "service " + QuaberexCallService.getState() + ", intent "
                    + (intent.getAction() != null ? intent.getAction() + " " + intent.getData() : intent.getExtras());
            case "token":
                AppHarness.firebaseHasToken(context, a[0]);
                // The messaging service is built for this one call; the token is also written
                // where Firebase keeps it, so the app can read it back.
                Robolectric.buildService(QuaberexMessagingService.class).create().get().onNewToken(a[0]);
                return null;
            case "grant":
                shadowOf(context).grantPermissions(a[0]);
                return null;
            case "tap":
                // Delivered as a new intent to the running MainActivity; the message id extra is
                // null when not given.
                app.controller.newIntent(new Intent().putExtra(Notifier.EXTRA_CHAT_ID, a[0]).putExtra(Notifier.EXTRA_MESSAGE_ID, a.length > 1 ? a[1] : null));
                return null;
            case "speak":
                File file = CallController.getInstance(context).voiceRecorder.getOutputFile();
                if (file == null) return "no recording runs";
                int ms = Integer.parseInt(a[0]);
                // For example, "speak 1000" writes 6000 bytes. The duration is also reported to
                // the metadata retriever and media player, so whichever one the app asks gives the
                // same length.
                Files.write(file.toPath(), new byte[ms * 6]); // 48 kbit/s, the recorder's bit rate
                ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, a[0]);
                ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
                return null;
            case "click":
                ArrayList<View> found = new ArrayList<>();
                shown.getWindow().getDecorView().findViewsWithText(found, rest, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // findViewsWithText matches loosely, so this keeps only clickable views whose
                // content description or full text equals TEXT exactly.
                View control = found.stream().filter(v -> v.hasOnClickListeners() && (rest.equals(String.valueOf(v.getContentDescription()))
                        || v instanceof TextView && rest.equals(((TextView) v).getText().toString()))).findFirst().orElse(null);
                if (control == null || !control.isEnabled()) return "no enabled control shows " + rest;
                control.performClick();
                runFor(300);
                // Null when the click closed the screen; the main loop then reports the close.
                return shown.isFinishing() ? null : texts(shown.getWindow().getDecorView(), new StringBuilder("screen:"));
            case "view":
                // The factory registered under example.app/video builds the view as Flutter would,
                // with a new id and the call id and side as creation arguments.
                CallVideoView video = (CallVideoView) app.activity.pluginBinding.platformViewRegistry.viewFactories.get("example.app/video")
                        .create(app.activity, ++viewId, Map.of("callId", a[0], "isLocal", a.length > 1 && a[1].equals("local")));
                return "made CallVideoView " + viewId + " for call " + video.participant
                        + (video.isLocal ? ", local" : ", remote") + ", room " + (video.currentRoom != null ? "bound" : "none");
            case "screenshot":
                View root = shown.getWindow().getDecorView();
                // The decor view's laid-out size sets the image size.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream stream = new FileOutputStream(a[0])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                return "saved " + a[0] + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
            case "wait":
                runFor(Long.parseLong(a[0]));
                return null;
            default:
                // rest.split(" ", 2)[1] is everything after the method name, parsed as one JSON
                // value.
                return call(first[0], a[0], a.length > 1 ? JsonMessageCodec.INSTANCE.fromJson(new JSONTokener(rest.split(" ", 2)[1]).nextValue()) : null);
        }
    }

    /**
     * Sends the call as Dart would and waits for the reply; a null reply means no handler answered
     * the method.
     */
    private Object call(String channel, String method, Object arguments) throws InterruptedException {
        ByteBuffer[] answer = new ByteBuffer[1];
        boolean[] done = new boolean[1];
        app.messenger.dartSend(channel, JsonMethodCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, arguments)), reply -> {
            answer[0] = reply;
            done[0] = true;
        });
        awaitAnswer(() -> done[0]);
        if (answer[0] == null) return "not implemented";
        Object result = JsonMethodCodec.INSTANCE.decodeEnvelope(answer[0]);
        // Non-string results are turned back into JSON text, so "=> NAME" can read an id from
        // them.
        return result instanceof String ? result : JsonMessageCodec.INSTANCE.toJson(result);
    }

    /** Runs the app, the user answering its dialogs, until the answer [done] comes. */
    private void awaitAnswer(BooleanSupplier done) throws InterruptedException {
        // The deadline is 15 s of real time, checked between 10 ms looper steps.
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean(); runFor(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in 15 s");
        }
    }

    private String http(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // A status of 400 or more reads the error stream, and its body is returned after "http
        // STATUS ".
        String text = new String((status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        return status < 400 ? text : "http " + status + " " + text;
    }

    /** Runs the app (main looper and its clock) for [ms] of real time; the user answers its permission dialogs. */
    private void runFor(long ms) throws InterruptedException {
        // Each step advances the main looper's clock by 10 ms and sleeps 10 ms of real time, then
        // answers dialogs on both screens; when shown is the main activity, the answered set stops
        // a second answer.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Activity activity : new Activity[]{app.activity, shown}) answerDialog(activity);
        }
    }

    /** The user answers a permission dialog: allowed if `grant` gave the permission, else denied. */
    private void answerDialog(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) return;
        int[] results = new int[request.requestedPermissions.length];
        // Each result is the permission's current grant state, so only permissions named in a
        // "grant" line come back granted.
        for (int i = 0; i < results.length; i++) results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        AppHarness.answerPermissions(activity, request.requestCode, request.requestedPermissions, results);
    }

    private String expand(String line) {
        // Only upper-case names match. An unknown name stays as written, and each $UUID gets a
        // fresh random value.
        Matcher m = Pattern.compile("\\$([A-Z][A-Z0-9]*)").matcher(line);
        StringBuilder text = new StringBuilder();
        while (m.find()) {
            String value = m.group(1).equals("UUID") ? UUID.randomUUID().toString() : vars.getOrDefault(m.group(1), m.group());
            // quoteReplacement keeps a "$" or "\" inside a value from being read as a group
            // reference.
            m.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        return m.appendTail(text).toString();
    }

    private String describe(CallState s) {
        // Parts that are null, empty or false are left out, so a plain state prints as "state=X
        // rev=N".
        return names("state=" + s.state + " rev=" + s.revision + (s.callId != null ? " call=" + s.callId : "")
            + (s.caller != null ? " " + s.caller + " -> " + s.callee : "") + (s.media != null ? " media=" + s.media : "")
            + (s.reason != null && !s.reason.isEmpty() ? " reason=" + s.reason : "") + (s.micMuted ? " muted" : "") + (s.speakerOn ? " speaker" : ""));
    }

    /** The visible texts of a screen. */
    private static StringBuilder texts(View view, StringBuilder into) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView && ((TextView) view).length() > 0) into.append(" [").append(((TextView) view).getText()).append(']');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    private String clip(String text) {
        text = names(text);
        // Account ids are first turned into alice and bob, then the text is cut to 200 characters.
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }

    private String names(String text) {
        return text.replace(vars.get("ALICE"), "alice").replace(vars.get("BOB"), "bob");
    }

    private static void out(String text) {
        System.out.println("  " + text);
    }
}
