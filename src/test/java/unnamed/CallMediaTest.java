package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import dev.quaberex.native_calls.QuaberexCallService;

import io.livekit.android.room.Room;
import io.livekit.android.room.participant.ConnectionQuality;
import io.livekit.android.room.participant.LocalParticipant;
import io.livekit.android.room.participant.Participant;
import io.livekit.android.room.participant.RemoteParticipant;
import io.livekit.android.room.track.LocalAudioTrack;
import io.livekit.android.room.track.LocalTrackPublication;
import io.livekit.android.room.track.RemoteAudioTrack;
import io.livekit.android.room.track.RemoteTrackPublication;
import io.livekit.android.room.track.Track;
import io.livekit.android.room.track.TrackPublication;
import io.livekit.android.util.MutableStateFlowDelegate;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallMediaTest {
    @Test
    public void activeCallJoinsMediaUntilLiveKitThenFailsTheCall() throws Exception {
        try (AppHarness app = new AppHarness()) {
            JSONObject bob = outgoingCall(app);
            CallController controller = CallController.getInstance(app.activity);
            String callId = controller.currentCall.getString("id");
            act(app, bob, callId, "answer");
            AppHarness.await(() -> log(app, callId + "/actions").stream().anyMatch(l -> l.contains("\"failed\"")));
            String token = "POST calls/" + callId + "/media-token {}";
            List<String> log = app.server.log();
            assertTrue(log.contains(token) && log.indexOf(token) < log.indexOf(log(app, "\"failed\"").get(0)));
            assertNull(controller.room);
            AppHarness.await(() -> "failed".equals(app.events.get(app.events.size() - 1).reason));
            assertNotNull(controller.getMediaConfig());
            PlatformView view = ((PlatformViewRegistry) app.activity.pluginBinding.f).e.get("example.app/video")
                    .create(app.activity, 1, Collections.singletonMap("callId", callId));
            assertTrue(view instanceof CallVideoView && controller.stateSink.getViews().contains(view));
        }
    }

    @Test
    public void publishReadinessSessionAndDiagnosticsRules() throws Exception {
        ShadowLog.clear();
        try (AppHarness app = new AppHarness()) {
            JSONObject bob = outgoingCall(app);
            CallController c = CallController.getInstance(app.activity);
            QuaberexCallService service = c.callService;
            String callId = c.currentCall.getString("id");
            Room room = room(Room.State.CONNECTED, true, true, ConnectionQuality.GOOD, ConnectionQuality.GOOD);
            assertFalse(c.canPublish(callId, room));
            service.setAudioRouted(true);
            assertTrue(c.canPublish(callId, room));
            assertFalse(c.canPublish("other", room));
            assertFalse(c.canPublish(callId, room(Room.State.RECONNECTING, true, true, ConnectionQuality.GOOD, ConnectionQuality.GOOD)));
            assertFalse(c.canPublish(callId, room(Room.State.CONNECTED, false, true, ConnectionQuality.GOOD, ConnectionQuality.GOOD)));
            assertFalse(c.canPublish(callId, room(Room.State.CONNECTED, true, false, ConnectionQuality.GOOD, ConnectionQuality.GOOD)));
            c.setReconnecting(true);
            assertFalse(c.canPublish(callId, room));
            assertFalse(c.isConnectionGood());
            c.setReconnecting(false);
            assertTrue(c.isConnectionGood());
            c.room = room(Room.State.CONNECTED, true, true, ConnectionQuality.POOR, ConnectionQuality.GOOD);
            assertFalse(c.isConnectionGood());
            c.room = room(Room.State.CONNECTED, true, true, ConnectionQuality.GOOD, ConnectionQuality.LOST);
            assertFalse(c.isConnectionGood());
            c.room = room;
            assertTrue(c.isConnectionGood());

            MediaSession session = new MediaSession(7, callId);
            c.getReadinessGate().setCurrent(session);
            c.setActiveSession(session);
            assertFalse("ringing is no media call", CallController.isActiveSession(c, session, callId));
            act(app, bob, callId, "answer");
            AppHarness.await(() -> "active".equals(c.currentCall.optString("state")));
            assertFalse(log(app, callId).stream().anyMatch(l -> l.contains("media-token")));
            assertTrue(CallController.isActiveReadiness(c, room, session, callId));
            assertFalse(CallController.isActiveReadiness(c, room(Room.State.CONNECTED, true, true, ConnectionQuality.GOOD, ConnectionQuality.GOOD), session, callId));
            c.getReadinessGate().release(new MediaSession(8, callId));
            assertEquals(session, c.getReadinessGate().getCurrent());
            assertEquals(1, log(app, callId).stream().filter(l -> l.contains("\"connected\"")).count());
            String records = ShadowLog.getLogsForTag(CallDiagnostics.TAG).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
            for (String stage : new String[]{"readinessSending", "readinessAcknowledged"}) {
                assertTrue(records, records.contains("{\"event\":\"wan_android_incoming\",\"stage\":\"" + stage + "\",\"callId\":\"" + callId + "\"}"));
            }
            c.reportStage(callId, room(Room.State.CONNECTED, true, true, ConnectionQuality.GOOD, ConnectionQuality.GOOD), "stale");
            c.reportStage("other", room, "stale");
            assertFalse(ShadowLog.getLogsForTag(CallDiagnostics.TAG).stream().anyMatch(item -> item.msg.contains("stale")));
            c.room = null;
        }
    }

    @Test
    public void failCallEndsARingingCallAndFailsAnActiveOne() throws Exception {
        try (AppHarness app = new AppHarness()) {
            JSONObject bob = signIn(app);
            CallController c = CallController.getInstance(app.activity);
            String ringing = app.command(CallAction.START, bob.getString("accountId"), null).callId;
            run(c, (scope, k) -> c.failCall(ringing, k));
            assertTrue(log(app, ringing + "/actions").get(0).contains("\"action\":\"end\""));
            assertEquals("ended", c.currentCall.getString("state"));
            run(c, (scope, k) -> c.failCall(ringing, k));
            assertEquals(1, log(app, ringing + "/actions").size());
            String active = app.command(CallAction.START, bob.getString("accountId"), null).callId;
            act(app, bob, active, "answer");
            act(app, bob, active, "connected");
            app.command(CallAction.REFRESH, null, null);
            assertEquals("active", c.currentCall.getString("state"));
            run(c, (scope, k) -> c.failCall("other", k));
            run(c, (scope, k) -> c.failCall(active, k));
            List<String> actions = log(app, active + "/actions");
            assertTrue(actions.get(actions.size() - 1).contains("\"action\":\"failed\""));
            assertEquals("ended", c.currentCall.getString("state"));
        }
    }

    @Test
    public void cameraBelongsToTheCurrentRequestAndNeedsTheForeground() throws Exception {
        CallController c = new CallController(RuntimeEnvironment.getApplication());
        VideoSession.Ownership owner = c.stateSink.getOwnership();
        owner.claim("c1", "r1");
        assertTrue(owner.owns("c1", "r1"));
        assertFalse(owner.owns("c1", "r2") || owner.owns("c2", "r1") || owner.owns("c1", null));
        c.stateSink.stopCamera(false);
        assertTrue(owner.owns("c1", "r1"));
        c.stateSink.stopCamera(true);
        assertFalse(owner.owns("c1", "r1"));

        c.currentCall = new JSONObject().put("id", "c1").put("state", "active").put("video_state", "enabled").put("video_request_id", "r1");
        assertFalse(c.canUseCamera());
        c.queuedCallId = "c2";
        assertFalse(c.canUseCamera());
        c.queuedCallId = "c1";
        assertTrue(c.canUseCamera());
        NativeCallException background = assertThrows(NativeCallException.class,
                () -> run(c, (scope, k) -> c.handleVideoCommand(new CallRequest(CallAction.SET_CAMERA, "true", null, "c1", "r1"), k)));
        assertEquals("camera_foreground", background.code);
        c.foreground = true;
        NativeCallException stale = assertThrows(NativeCallException.class,
                () -> run(c, (scope, k) -> c.handleVideoCommand(new CallRequest(CallAction.SET_CAMERA, "true", null, "c1", "r0"), k)));
        assertEquals("stale_video_request", stale.code);
        run(c, (scope, k) -> c.handleVideoCommand(new CallRequest(CallAction.SET_CAMERA, "true", null, "c1", "r1"), k));
        assertTrue(owner.owns("c1", "r1"));
        assertFalse("no room, no camera", c.stateSink.isCameraOn());
    }

    /** Alice (the app) calls Bob; the call service the app starts holds the call with Telecom. */
    private static JSONObject outgoingCall(AppHarness app) throws Exception {
        JSONObject bob = signIn(app);
        app.command(CallAction.START, bob.getString("accountId"), null);
        Application context = RuntimeEnvironment.getApplication();
        QuaberexCallService service = Robolectric.buildService(QuaberexCallService.class,
                shadowOf(context).getNextStartedService()).create().startCommand(0, 1).get();
        AppHarness.await(service::getStarted);
        return bob;
    }

    private static void run(CallController c, Function2<CoroutineScope, kotlin.coroutines.Continuation<? super Object>, Object> block)
            throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private static List<String> log(AppHarness app, String part) {
        return app.server.log().stream().filter(l -> l.contains(part)).collect(Collectors.toList());
    }

    /** Alice signs in on the app (microphone granted), Bob on another device; answers Bob's sign-in. */
    private static JSONObject signIn(AppHarness app) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.signIn("alice");
        return (JSONObject) app.http(null, "POST", "devices", new JSONObject().put("code", "bob").put("name", "Bob"));
    }

    private static void act(AppHarness app, JSONObject who, String callId, String action) throws Exception {
        String token = who.getString("token");
        int revision = ((JSONObject) app.http(token, "GET", "calls/" + callId, null)).getInt("revision");
        app.http(token, "POST", "calls/" + callId + "/actions", new JSONObject()
                .put("operationId", action + callId).put("action", action).put("revision", revision));
    }

    /** A LiveKit room as the rules read it (state, audio publications, qualities); no media behind it. */
    private static Room room(Room.State state, boolean localAudio, boolean remoteAudio,
                             ConnectionQuality local, ConnectionQuality remote) throws Exception {
        LocalTrackPublication mic = bare(LocalTrackPublication.class);
        set(mic, TrackPublication.class, "kind", Track.Kind.AUDIO);
        set(mic, TrackPublication.class, "track$delegate", flow(localAudio ? bare(LocalAudioTrack.class) : null));
        LocalParticipant me = bare(LocalParticipant.class);
        set(me, Participant.class, "trackPublications$delegate", flow(Map.of("mic", mic)));
        set(me, Participant.class, "connectionQuality$delegate", flow(local));
        RemoteTrackPublication heard = bare(RemoteTrackPublication.class);
        set(heard, TrackPublication.class, "kind", Track.Kind.AUDIO);
        set(heard, TrackPublication.class, "track$delegate", flow(bare(RemoteAudioTrack.class)));
        set(heard, RemoteTrackPublication.class, "isDesired", remoteAudio);
        set(heard, RemoteTrackPublication.class, "subscriptionAllowed", true);
        RemoteParticipant other = bare(RemoteParticipant.class);
        set(other, Participant.class, "trackPublications$delegate", flow(Map.of("audio", heard)));
        set(other, Participant.class, "connectionQuality$delegate", flow(remote));
        Room room = bare(Room.class);
        set(room, Room.class, "state$delegate", flow(state));
        set(room, Room.class, "localParticipant", me);
        set(room, Room.class, "mutableRemoteParticipants$delegate", flow(Map.of("bob", other)));
        return room;
    }

    private static MutableStateFlowDelegate<Object> flow(Object value) {
        return new MutableStateFlowDelegate<>(StateFlowKt.MutableStateFlow(value), (a, b) -> Unit.INSTANCE);
    }

    private static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T bare(Class<T> type) throws Exception {
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        return (T) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, type);
    }
}
