package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import dev.quaberex.native_calls.QuaberexCallService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallMediaTest {
    static JSONObject http(String base, String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        for (int k = 0; k < 2; k++) {
            try {
                io.livekit.android.LiveKit.create$default(io.livekit.android.LiveKit.INSTANCE, RuntimeEnvironment.getApplication(), null,
                        new io.livekit.android.LiveKitOverrides(null, null, null, new io.livekit.android.AudioOptions(null, new io.livekit.android.audio.NoAudioHandler(), null, null, false, null, false), null, null), 2, null);
            } catch (Throwable t) {
                System.out.println("CREATE-THROWS " + t);
                t.printStackTrace(System.out);
            }
        }
        try (AppHarness app = new AppHarness()) {
            Application context = RuntimeEnvironment.getApplication();
            shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
            app.signIn("alice");
            String base = app.server.baseUrl();
            JSONObject bob = http(base, "POST", "devices", null, new JSONObject().put("code", "bob").put("name", "b"));
            CallState started = app.command(CallAction.START, bob.getString("accountId"), null);
            String callId = started.callId;
            System.out.println("STARTED " + started);
            Intent intent = shadowOf(context).getNextStartedService();
            QuaberexCallService service = Robolectric.buildService(QuaberexCallService.class, intent).create().startCommand(0, 1).get();
            CallController controller = CallController.getInstance(context);
            AppHarness.await(() -> service.getStarted());
            JSONObject call = http(base, "GET", "calls/" + callId, bob.getString("token"), null);
            http(base, "POST", "calls/" + callId + "/actions", bob.getString("token"), new JSONObject()
                    .put("operationId", "op-answer").put("action", "answer").put("revision", call.getInt("revision")));
            AppHarness.await(() -> app.server.log().stream().anyMatch(l -> l.contains("media-token")));
            long end = System.currentTimeMillis() + 5000;
            AppHarness.await(() -> System.currentTimeMillis() > end);
            System.out.println("LOG " + String.join("\n", app.server.log()));
            System.out.println("STATE " + controller.currentCall + " room=" + controller.room + " ending=" + controller.getEndingCallId() + " hasCall=" + service.hasCall(callId));
        }
    }
}
