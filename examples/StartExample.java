package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start example: plays the Dart side of the app. Starts the API stand-in and MainActivity, then
 * runs the lines of the file named by -Dexample.calls (default examples/calls.txt):
 * <pre>
 * CHANNEL METHOD [json]          a method call; prints the answer
 * calls ACTION [value|-] [callId] a command on the calls host API; prints the call state
 * as CODE METHOD PATH [json]     the account CODE (bob) over plain HTTP against the stand-in
 * incoming CALLID                IncomingCallActivity with quaberex:CALLID; prints its texts
 * service [decline CALLID]       QuaberexCallService with the intent the app last started (or decline)
 * token TOKEN                    a new push token to QuaberexMessagingService, as Firebase gives it
 * grant PERMISSION               the user grants PERMISSION (permission dialogs are denied until then)
 * screenshot FILE.png            the shown screen as PNG
 * wait MS                        lets MS pass
 * </pre>
 * A trailing "=> NAME" keeps the answer's id as $NAME; $ALICE, $BOB, $SERVER and $UUID (a new one
 * each time) are given. Every call state the app sends to the Dart side is printed as "event".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    private static final String EVENTS = "dev.flutter.pigeon.native_calls.NativeCallsEvents.changed";
    private final Map<String, String> vars = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private AppHarness app;
    private Activity shown;
    private ServiceController<QuaberexCallService> service;
    private ShadowActivity.PermissionsRequest answered;
    private int startId, logged;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("example.calls", "examples/calls.txt");
        try (AppHarness harness = new AppHarness()) {
            app = harness;
            shown = app.activity;
            app.messenger.setDartHandler(EVENTS, (message, reply) -> {
                NativeCallsCodec codec = new NativeCallsCodec();
                out("event " + describe((CallState) ((List<?>) codec.decodeMessage(message)).get(0)));
                reply.reply(codec.encodeMessage(java.util.Collections.emptyList()));
            });
            for (String code : new String[]{"alice", "bob"}) {
                vars.put(code.toUpperCase(), UUID.nameUUIDFromBytes(("quaberex-account:" + code).getBytes(StandardCharsets.UTF_8)).toString());
            }
            vars.put("SERVER", app.server.baseUrl());
            System.out.println("API stand-in at " + app.server.baseUrl() + ", MainActivity started; calls from " + file);
            for (String line : Files.readAllLines(new File(file).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String keep = null;
                int arrow = line.lastIndexOf(" => ");
                if (arrow > 0) {
                    keep = line.substring(arrow + 4).trim();
                    line = line.substring(0, arrow);
                }
                Object answer;
                try {
                    answer = run(expand(line).split(" ", 2));
                } catch (JsonMethodCodec.FlutterError e) {
                    answer = "error " + e.getMessage();
                } catch (Exception | AssertionError e) {
                    answer = "failed: " + e;
                }
                runFor(50);
                if (answer != null) out(answer instanceof CallState ? describe((CallState) answer) : clip(String.valueOf(answer)));
                if (keep != null) vars.put(keep, new JSONObject(String.valueOf(answer)).optString("id", "$" + keep));
                printServerLog();
            }
        }
    }

    private Object run(String[] first) throws Exception {
        String rest = first.length > 1 ? first[1] : "";
        String[] a = rest.split(" ");
        Application context = RuntimeEnvironment.getApplication();
        switch (first[0]) {
            case "calls":
                return app.command(CallAction.valueOf(a[0]), a.length > 1 && !a[1].equals("-") ? a[1] : null, a.length > 2 ? a[2] : null);
            case "as":
                String[] p = rest.split(" ", 4);
                int before = app.server.log().size();
                String answer = http(p[1], p[2], p.length > 3 ? p[3] : null, token(p[0]));
                logged += app.server.log().size() - before;
                return answer;
            case "incoming":
                Intent view = new Intent(context, IncomingCallActivity.class).setData(Uri.parse("quaberex:" + a[0]));
                shown = Robolectric.buildActivity(IncomingCallActivity.class, view).setup().get();
                runFor(300);
                StringBuilder texts = new StringBuilder("screen:");
                texts(shown.getWindow().getDecorView(), texts);
                return texts;
            case "service":
                Intent intent = a[0].equals("decline")
                    ? new Intent(context, QuaberexCallService.class).setAction("decline").setData(Uri.parse("quaberex:" + a[1]))
                    : lastStartedService(context);
                if (intent == null) return "no service was started";
                if (service == null) service = Robolectric.buildService(QuaberexCallService.class, intent).create();
                service.withIntent(intent).startCommand(0, ++startId);
                return "service " + QuaberexCallService.getState() + ", intent " + (intent.getAction() != null ? intent.getAction() + " " + intent.getData() : intent.getExtras());
            case "token":
                Robolectric.buildService(QuaberexMessagingService.class).create().get().onNewToken(a[0]);
                return null;
            case "grant":
                shadowOf(context).grantPermissions(a[0]);
                return null;
            case "screenshot":
                View root = shown.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(a[0]).getAbsoluteFile();
                png.getParentFile().mkdirs();
                try (FileOutputStream stream = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                return "saved " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
            case "wait":
                runFor(Long.parseLong(a[0]));
                return null;
            default:
                return call(first[0], a[0], rest.contains(" ") ? JsonMessageCodec.INSTANCE.fromJson(new JSONTokener(rest.split(" ", 2)[1]).nextValue()) : null);
        }
    }

    /** A method call as the Dart side makes it: the result, an error, or not implemented. */
    private Object call(String channel, String method, Object arguments) {
        ByteBuffer[] answer = new ByteBuffer[1];
        boolean[] done = new boolean[1];
        app.messenger.dartSend(channel, JsonMethodCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, arguments)), reply -> {
            answer[0] = reply;
            done[0] = true;
        });
        for (long end = System.currentTimeMillis() + 15_000; !done[0]; runFor(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in 15 s");
            answerPermissionDialog();
        }
        if (answer[0] == null) return "not implemented";
        Object result = JsonMethodCodec.INSTANCE.decodeEnvelope(answer[0]);
        return result instanceof String ? result : JsonMessageCodec.INSTANCE.toJson(result);
    }

    /** The user answers a system permission dialog: allowed once `grant` gave the permission, else denied. */
    private void answerPermissionDialog() {
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = app.activity.checkSelfPermission(request.requestedPermissions[i]);
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private Intent lastStartedService(Application context) {
        Intent last = null;
        for (Intent next; (next = shadowOf(context).getNextStartedService()) != null; ) last = next;
        return last;
    }

    private String token(String code) throws Exception {
        if (!tokens.containsKey(code)) {
            String body = new JSONObject().put("code", code).put("name", "example").toString();
            tokens.put(code, new JSONObject(http("POST", "devices", body, null)).getString("token"));
        }
        return tokens.get(code);
    }

    private String http(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (Scanner in = new Scanner(status < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            String text = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            return status < 400 ? text : "http " + status + " " + text;
        }
    }

    /** Runs the app (main looper and its clock) for [ms] of real time. */
    private static void runFor(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String expand(String line) {
        Matcher m = Pattern.compile("\\$([A-Z]+)").matcher(line);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String value = m.group(1).equals("UUID") ? UUID.randomUUID().toString() : vars.get(m.group(1));
            m.appendReplacement(text, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        return m.appendTail(text).toString();
    }

    /** The requests the app sent to the stand-in since the last line. */
    private void printServerLog() {
        List<String> log = app.server.log();
        for (; logged < log.size(); logged++) out("server got " + clip(log.get(logged)));
    }

    private String describe(CallState s) {
        return names("state=" + s.state + " rev=" + s.revision + (s.callId != null ? " call=" + s.callId : "")
            + (s.caller != null ? " " + s.caller + " -> " + s.callee : "") + (s.media != null ? " media=" + s.media : "")
            + (s.reason != null && !s.reason.isEmpty() ? " reason=" + s.reason : "") + (s.micMuted ? " muted" : "") + (s.speakerOn ? " speaker" : ""));
    }

    private String names(String text) {
        return text.replace(vars.get("ALICE"), "alice").replace(vars.get("BOB"), "bob");
    }

    private static void texts(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) into.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private String clip(String text) {
        text = names(text);
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }

    private static void out(String text) {
        System.out.println("  " + text);
    }
}
