/*
 * Drives CallController through AppHarness and its fake server to check media joining, publish and
 * connection-quality rules, call failure, camera ownership and RPC response delivery. LiveKit
 * Room, participant and publication objects are made without constructors by bare and filled by
 * set, each delegate-backed property getting a MutableStateFlowDelegate from flow, so the
 * controller reads whatever state a test picks. Other helpers sign in a second device (bob), start
 * an outgoing call and bring up its QuaberexCallService, post actions with the server's current
 * revision, and run suspend controller methods on the controller's scope, rethrowing their
 * failure.
 */
package unnamed;

import static io.livekit.android.room.Room.State.CONNECTED;
import static io.livekit.android.room.Room.State.RECONNECTING;
import static io.livekit.android.room.participant.ConnectionQuality.GOOD;
import static io.livekit.android.room.participant.ConnectionQuality.LOST;
import static io.livekit.android.room.participant.ConnectionQuality.POOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import dev.quaberex.native_calls.QuaberexCallService;

import io.livekit.android.room.Room;
import io.livekit.android.room.datastream.TextStreamInfo;
import io.livekit.android.room.datastream.incoming.TextStreamReceiver;
import io.livekit.android.room.datastream.outgoing.OutgoingDataStreamManager;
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
import io.livekit.android.rpc.RpcError;
import io.livekit.android.util.MutableStateFlowDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.flow.StateFlowKt;

import livekit.LivekitModels;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallMediaTest {
    // The job: an answered call gets its media token, reaches LiveKit.create and fails as joinMedia codes it (twice: a process's first create throws an Exception, later ones an Error).
    @Test
    public void activeCallJoinsMediaUntilLiveKitThenFailsTheCall() throws Throwable {
        try (AppHarness app = new AppHarness()) {
            // bob is the device JSON returned by signIn; its token and accountId drive the server
            // side of each call.
            JSONObject bob = signIn(app);
            CallController controller = CallController.getInstance(app.activity);
            // The same call flow runs twice so both kinds of LiveKit.create failure go through
            // joinMedia's handling.
            for (int attempt = 0; attempt < 2; attempt++) {
                String callId = outgoingCall(app, bob);
                act(app, bob, callId, "answer");
                // Polls the server log until an entry on this call's actions path carries
                // "failed".
                AppHarness.await(() -> log(app, callId + "/actions").stream().anyMatch(l -> l.contains("\"failed\"")));
                List<String> log = app.server.log();
                int token = log.indexOf("POST calls/" + callId + "/media-token {}");
                // Entry 0 on the actions path is the answer posted by act, so the media-token
                // request must be logged before any later action on this call.
                assertTrue(token >= 0 && token < log.indexOf(log(app, callId + "/actions").get(1)));
                // No Room is kept after the failed create.
                assertNull(controller.room);
                // Checking the last emitted event ties the wait to this round's call, not the
                // previous one.
                AppHarness.await(() -> callId.equals(app.events.get(app.events.size() - 1).callId)
                        && "failed".equals(app.events.get(app.events.size() - 1).reason));
            }
            // After both failures the controller still holds a media config.
            assertNotNull(controller.getMediaConfig());
            // Creating the registered video view for the current call must hand back a
            // CallVideoView that the state sink tracks, even though no room exists.
            PlatformView view = app.activity.pluginBinding.platformViewRegistry.viewFactories.get("example.app/video")
                    .create(app.activity, 1, Collections.singletonMap("callId", controller.currentCall.getString("id")));
            assertTrue(view instanceof CallVideoView && controller.stateSink.getViews().contains(view));
        }
    }

    // canPublish, isConnectionGood, the session and readiness checks, and which stages the diagnostics record.
    @Test
    public void publishReadinessSessionAndDiagnosticsRules() throws Throwable {
        try (AppHarness app = new AppHarness()) {
            JSONObject bob = signIn(app);
            String callId = outgoingCall(app, bob);
            CallController c = CallController.getInstance(app.activity);
            // room and other have the same state but are distinct objects, so later checks can
            // tell them apart only by identity.
            Room room = room(CONNECTED, true, true, GOOD, GOOD);
            Room other = room(CONNECTED, true, true, GOOD, GOOD);
            assertFalse("audio not routed", c.canPublish(callId, room));
            // Every room condition already holds; canPublish also needs the call service to report
            // routed audio.
            c.callService.setAudioRouted(true);
            assertTrue(c.canPublish(callId, room));
            // Each single change blocks publishing: another call id, a reconnecting room, no local
            // mic track, or remote audio not desired.
            assertFalse(c.canPublish("other", room) || c.canPublish(callId, room(RECONNECTING, true, true, GOOD, GOOD))
                    || c.canPublish(callId, room(CONNECTED, false, true, GOOD, GOOD))
                    || c.canPublish(callId, room(CONNECTED, true, false, GOOD, GOOD)));
            // The controller's own reconnecting flag overrides a CONNECTED room for both checks.
            c.setReconnecting(true);
            assertFalse(c.canPublish(callId, room) || c.isConnectionGood());
            c.setReconnecting(false);
            assertTrue(c.isConnectionGood());
            // isConnectionGood reads the qualities of c.room: POOR locally or LOST remotely each
            // counts as bad, GOOD on both sides as good.
            c.room = room(CONNECTED, true, true, POOR, GOOD);
            assertFalse(c.isConnectionGood());
            c.room = room(CONNECTED, true, true, GOOD, LOST);
            assertFalse(c.isConnectionGood());
            c.room = room;
            assertTrue(c.isConnectionGood());

            // Session 7 for this call becomes both the readiness gate's current session and the
            // active session.
            MediaSession session = new MediaSession(7, callId);
            c.getReadinessGate().setCurrent(session);
            c.setActiveSession(session);
            assertFalse("ringing is no media call", CallController.isActiveSession(c, session, callId));
            // Bob answers on the server; the app learns of it only through a sync.
            act(app, bob, callId, "answer");
            // A REFRESH while the service's poll is syncing returns at once: refresh until a sync sees the answer.
            AppHarness.await(() -> "active".equals(app.command(CallAction.REFRESH, null, null).state));
            // The answer leads to exactly one connected action and, in this flow, no media-token
            // request.
            assertEquals(1, log(app, callId).stream().filter(l -> l.contains("\"connected\"")).count());
            assertFalse(log(app, callId).stream().anyMatch(l -> l.contains("media-token")));
            // c.room is room (set above), so readiness holds for room and fails for other, which
            // matches it in everything but identity.
            assertTrue(CallController.isActiveReadiness(c, room, session, callId));
            assertFalse(CallController.isActiveReadiness(c, other, session, callId));
            // Releasing session 8 for the same call leaves the gate's current session at 7.
            c.getReadinessGate().release(new MediaSession(8, callId));
            assertEquals(session, c.getReadinessGate().getCurrent());
            // Joins every record logged under CallDiagnostics.TAG so one substring check covers
            // them all.
            String records = ShadowLog.getLogsForTag(CallDiagnostics.TAG).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
            // Both readiness stages must appear as exact JSON records for this call.
            for (String stage : new String[]{"readinessSending", "readinessAcknowledged"}) {
                assertTrue(records, records.contains("{\"event\":\"wan_android_incoming\",\"stage\":\"" + stage + "\",\"callId\":\"" + callId + "\"}"));
            }
            // A stage reported with a room other than c.room, or with a call id other than the
            // current one, must not be logged.
            c.reportStage(callId, other, "stale");
            c.reportStage("other", room, "stale");
            assertFalse(ShadowLog.getLogsForTag(CallDiagnostics.TAG).stream().anyMatch(item -> item.msg.contains("stale")));
            // Drops the fake room from the controller before the harness closes.
            c.room = null;
        }
    }

    // failCall ends a ringing call with "end", fails any other with "failed", and leaves other or ended calls alone.
    @Test
    public void failCallEndsARingingCallAndFailsAnActiveOne() throws Throwable {
        try (AppHarness app = new AppHarness()) {
            JSONObject bob = signIn(app);
            CallController c = CallController.getInstance(app.activity);
            // A call started to bob that he never answers stays ringing.
            String ringing = app.command(CallAction.START, bob.getString("accountId"), null).callId;
            // run executes the suspend failCall on the controller scope and waits for it to
            // finish.
            run(c, (scope, k) -> c.failCall(ringing, k));
            // A ringing call is ended rather than failed: its first logged action is end and the
            // local copy turns ended.
            assertTrue(log(app, ringing + "/actions").get(0).contains("\"action\":\"end\""));
            assertEquals("ended", c.currentCall.getString("state"));
            // Failing the ended call again posts no further action.
            run(c, (scope, k) -> c.failCall(ringing, k));
            assertEquals(1, log(app, ringing + "/actions").size());
            String active = app.command(CallAction.START, bob.getString("accountId"), null).callId;
            // Bob answers and reports connected on the server; the REFRESH makes currentCall pick
            // up the active state.
            act(app, bob, active, "answer");
            act(app, bob, active, "connected");
            app.command(CallAction.REFRESH, null, null);
            assertEquals("active", c.currentCall.getString("state"));
            // failCall with an unknown id must complete without throwing; the active call's last
            // action must then be failed and its local state ended.
            run(c, (scope, k) -> c.failCall("other", k));
            run(c, (scope, k) -> c.failCall(active, k));
            List<String> actions = log(app, active + "/actions");
            assertTrue(actions.get(actions.size() - 1).contains("\"action\":\"failed\""));
            assertEquals("ended", c.currentCall.getString("state"));
        }
    }

    // The camera belongs to one request of one call; in the background only the queued current call may use it.
    @Test
    public void cameraBelongsToTheCurrentRequestAndNeedsTheForeground() throws Throwable {
        // Built straight on the application, with no harness or server, so only local camera state
        // is involved.
        CallController c = new CallController(RuntimeEnvironment.getApplication());
        // owns needs both the call id and the request id to match the claim; a null request id
        // never matches.
        VideoSession.Ownership owner = c.stateSink.getOwnership();
        owner.claim("c1", "r1");
        assertTrue(owner.owns("c1", "r1"));
        assertFalse(owner.owns("c1", "r2") || owner.owns("c2", "r1") || owner.owns("c1", null));
        // stopCamera(false) keeps the claim; stopCamera(true) releases it.
        c.stateSink.stopCamera(false);
        assertTrue(owner.owns("c1", "r1"));
        c.stateSink.stopCamera(true);
        assertFalse(owner.owns("c1", "r1"));

        // A current call with video enabled for request r1; canUseCamera also depends on the
        // queued call id.
        c.currentCall = new JSONObject().put("id", "c1").put("state", "active").put("video_state", "enabled").put("video_request_id", "r1");
        // No queued call refuses the camera, a different queued call refuses it too, and queuing
        // c1 allows it.
        assertFalse(c.canUseCamera());
        c.queuedCallId = "c2";
        assertFalse(c.canUseCamera());
        c.queuedCallId = "c1";
        assertTrue(c.canUseCamera());
        // In the background SET_CAMERA fails with camera_foreground even for the right request;
        // once foreground, a request id other than r1 fails with stale_video_request.
        assertEquals("camera_foreground", assertThrows(NativeCallException.class, () -> setCamera(c, "r1")).code);
        c.foreground = true;
        assertEquals("stale_video_request", assertThrows(NativeCallException.class, () -> setCamera(c, "r0")).code);
        // A valid SET_CAMERA claims the camera for c1/r1, but with no room the camera does not
        // turn on.
        setCamera(c, "r1");
        assertTrue(owner.owns("c1", "r1"));
        assertFalse("no room, no camera", c.stateSink.isCameraOn());
    }

    // An RPC response stream for a pending request is read whole and handed to that request.
    @Test
    public void rpcResponseReachesItsPendingRequest() throws Throwable {
        // The engine is a constructor-less stub and the outgoing stream manager a proxy answering
        // null to every call; the test exercises only reading.
        RpcResponseHandler handler = new RpcResponseHandler(bare(RtcEngine.class), (OutgoingDataStreamManager) Proxy.newProxyInstance(
                OutgoingDataStreamManager.class.getClassLoader(), new Class<?>[] {OutgoingDataStreamManager.class}, (p, m, a) -> null));
        String[] got = new String[1];
        // A pending callback for request r1 that keeps the payload it is given.
        handler.getPending().put("r1", (Function2<String, RpcError, Unit>) (payload, error) -> {
            got[0] = payload;
            return Unit.INSTANCE;
        });
        // An unlimited channel, so the send below never suspends before the close.
        Channel<byte[]> source = ChannelKt.Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);
        // The stream attribute lk.rpc_request_id links this text stream to pending request r1.
        TextStreamReceiver reader = new TextStreamReceiver(new TextStreamInfo("s1", "rpc", 0L, null, Map.of("lk.rpc_request_id", "r1"),
                TextStreamInfo.OperationType.CREATE, 0, null, List.of(), false, LivekitModels.Encryption.Type.NONE), source);
        // Sends one chunk and closes the channel so the reader reaches end of stream, then reads
        // the response inside runBlocking.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> {
            source.send("pong".getBytes(StandardCharsets.UTF_8), k);
            source.close(null);
            return handler.readResponse(reader, k);
        });
        assertEquals("pong", got[0]);
        // The answered request is removed from pending.
        assertTrue(handler.getPending().isEmpty());
    }

    /**
     * Sends SET_CAMERA with value true for call c1 under the given request id and waits for it to
     * complete.
     */
    private static void setCamera(CallController c, String requestId) throws Throwable {
        run(c, (scope, k) -> c.handleVideoCommand(new CallRequest(CallAction.SET_CAMERA, "true", null, "c1", requestId), k));
    }

    /**
     * Starts a call to bob, builds the service from the next started-service intent, and waits
     * until it reports started.
     */
    private static String outgoingCall(AppHarness app, JSONObject bob) throws Exception {
        String callId = app.command(CallAction.START, bob.getString("accountId"), null).callId;
        QuaberexCallService service = Robolectric.buildService(QuaberexCallService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        AppHarness.await(service::getStarted);
        return callId;
    }

    /**
     * Launches block with async on the controller scope, polls until it completes, and rethrows
     * its failure so assertThrows sees the controller's exception.
     */
    private static void run(CallController c, Function2<CoroutineScope, Continuation<? super Object>, Object> block) throws Throwable {
        Deferred<Object> done = BuildersKt.async(c.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
        AppHarness.await(done::isCompleted);
        if (done.getCompletionExceptionOrNull() != null) throw done.getCompletionExceptionOrNull();
    }

    /**
     * Server log lines containing part, in log order; a call id alone also matches its actions
     * entries.
     */
    private static List<String> log(AppHarness app, String part) {
        return app.server.log().stream().filter(l -> l.contains(part)).collect(Collectors.toList());
    }

    /**
     * Grants RECORD_AUDIO, signs in alice, and registers a device with code bob, returning that
     * device's JSON.
     */
    private static JSONObject signIn(AppHarness app) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.signIn("alice");
        return (JSONObject) app.http(null, "POST", "devices", new JSONObject().put("code", "bob").put("name", "Bob"));
    }

    /**
     * Reads the call's current revision first so the action carries it; operationId is the action
     * plus the call id.
     */
    private static void act(AppHarness app, JSONObject who, String callId, String action) throws Exception {
        String token = who.getString("token");
        int revision = ((JSONObject) app.http(token, "GET", "calls/" + callId, null)).getInt("revision");
        app.http(token, "POST", "calls/" + callId + "/actions", new JSONObject()
                .put("operationId", action + callId).put("action", action).put("revision", revision));
    }

    /**
     * mic decides whether the local audio publication has a track, heard sets the remote
     * publication's isDesired, and local and remote set each participant's connection quality; the
     * one remote participant is keyed bob.
     */
    private static Room room(Room.State state, boolean mic, boolean heard, ConnectionQuality local, ConnectionQuality remote)
            throws Exception {
        TrackPublication localAudio = publication(LocalTrackPublication.class, mic ? bare(LocalAudioTrack.class) : null);
        RemoteTrackPublication remoteAudio = publication(RemoteTrackPublication.class, bare(RemoteAudioTrack.class));
        set(remoteAudio, RemoteTrackPublication.class, "isDesired", heard);
        set(remoteAudio, RemoteTrackPublication.class, "subscriptionAllowed", true);
        Room room = bare(Room.class);
        set(room, Room.class, "state$delegate", flow(state));
        set(room, Room.class, "localParticipant", participant(LocalParticipant.class, localAudio, local));
        set(room, Room.class, "mutableRemoteParticipants$delegate",
                flow(Map.of("bob", participant(RemoteParticipant.class, remoteAudio, remote))));
        return room;
    }

    /**
     * Each publication is marked as audio and reads its track, possibly null, from a flow.
     */
    private static <T extends TrackPublication> T publication(Class<T> type, Track track) throws Exception {
        T publication = bare(type);
        set(publication, TrackPublication.class, "kind", Track.Kind.AUDIO);
        set(publication, TrackPublication.class, "track$delegate", flow(track));
        return publication;
    }

    /**
     * Each participant has one publication, under key audio, and reads its quality from a flow.
     */
    private static <T extends Participant> T participant(Class<T> type, TrackPublication audio, ConnectionQuality quality) throws Exception {
        T participant = bare(type);
        set(participant, Participant.class, "trackPublications$delegate", flow(Map.of("audio", audio)));
        set(participant, Participant.class, "connectionQuality$delegate", flow(quality));
        return participant;
    }

    /**
     * Wraps value in a MutableStateFlow; the change callback does nothing.
     */
    private static MutableStateFlowDelegate<Object> flow(Object value) {
        return new MutableStateFlowDelegate<>(StateFlowKt.MutableStateFlow(value), (a, b) -> Unit.INSTANCE);
    }

    /**
     * getDeclaredField is looked up on owner, which may be a superclass of the target's class, as
     * for TrackPublication and Participant fields.
     */
    private static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Uses Unsafe.allocateInstance, so no constructor runs and every field keeps its default until
     * set fills it.
     */
    @SuppressWarnings("unchecked")
    private static <T> T bare(Class<T> type) throws Exception {
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        return (T) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, type);
    }
}
