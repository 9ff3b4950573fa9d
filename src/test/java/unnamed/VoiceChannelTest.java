/*
 * Robolectric tests for the voice channel's begin, finish, play, stop and cancel calls, answered
 * through AppHarness. Recordings are faked by writing bytes to the recorder's output file and
 * registering metadata for its path in the media-metadata shadow. Preview length comes from the
 * media-player shadow, so no real audio is involved. The tests check the results of a good
 * recording and the limits and refusals that answer clip_unavailable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VoiceChannelTest {
    private static final String VOICE = "dev.quaberex/voice";
    private static final String MIC = "android.permission.RECORD_AUDIO";

    /**
     * Starts a recording, fills the recorder's output file with size zero bytes and registers
     * durationMs for that path under metadata key 9, so a later finish sees that size and
     * duration.
     */
    private static VoiceRecorder record(AppHarness app, int size, int durationMs) throws Exception {
        assertEquals(true, app.answer(VOICE, "begin", null));
        VoiceRecorder recorder = CallController.getInstance(app.activity).voiceRecorder;
        File file = recorder.getOutputFile();
        Files.write(file.toPath(), new byte[size]);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), 9, String.valueOf(durationMs));
        return recorder;
    }

    /**
     * Harness with alice signed in and RECORD_AUDIO granted, so begin raises no prompt; every
     * preview the shadow player opens reports previewMs as its duration, with no preparation
     * delay.
     */
    private static AppHarness signedIn(int previewMs) throws Exception {
        AppHarness app = new AppHarness();
        app.signIn("alice");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(previewMs, 0));
        return app;
    }

    // Begin then finish answers the duration and the Base64 recording; play of it starts a preview, stop ends it.
    @Test
    public void recordFinishAndPlayBack() throws Exception {
        try (AppHarness app = signedIn(1500)) {
            // Five zero bytes give "AAAAAAA=" in Base64, the data that finish is expected to
            // answer.
            VoiceRecorder recorder = record(app, 5, 1500);
            File file = recorder.getOutputFile();
            assertEquals("{\"durationMs\":1500,\"data\":\"AAAAAAA=\"}", app.answer(VOICE, "finish", null));
            // The output file is gone once finish has answered.
            assertFalse(file.exists());
            assertEquals(true, app.answer(VOICE, "play", Map.of("data", "AAAAAAA=")));
            assertTrue(recorder.getPlayer().isPlaying());
            assertEquals(true, app.answer(VOICE, "stop", null));
            // stop answers true and leaves the recorder with no player.
            assertNull(recorder.getPlayer());
        }
    }

    // Finish without begin, a recording over 512 KiB or 60 s, and a preview over 60 s answer clip_unavailable.
    @Test
    public void sizeAndDurationLimits() throws Exception {
        try (AppHarness app = signedIn(60_001)) {
            // No begin has run yet, so there is nothing to finish.
            assertEquals("clip_unavailable", app.answer(VOICE, "finish", null));
            // 512 * 1024 + 1 = 524289 bytes, one byte over the limit.
            record(app, 512 * 1024 + 1, 1500);
            assertEquals("clip_unavailable", app.answer(VOICE, "finish", null));
            // 60_001 ms is one millisecond over 60 s; the 5-byte size is within the limit, so only
            // the duration refuses this clip.
            record(app, 5, 60_001);
            assertEquals("clip_unavailable", app.answer(VOICE, "finish", null));
            // signedIn(60_001) makes every preview report 60_001 ms, so play refuses the clip and
            // keeps no player.
            assertEquals("clip_unavailable", app.answer(VOICE, "play", Map.of("data", "AAAAAAA=")));
            assertNull(CallController.getInstance(app.activity).voiceRecorder.getPlayer());
        }
    }

    // Recording is refused while a call is on (allowed once it ended) and when signed out.
    @Test
    public void refusedDuringACallOrSignedOut() throws Exception {
        try (AppHarness app = signedIn(1500)) {
            CallController controller = CallController.getInstance(app.activity);
            try {
                // currentCall is set directly: state active refuses begin, and state ended allows
                // it.
                controller.currentCall = new JSONObject().put("state", "active");
                assertEquals("clip_unavailable", app.answer(VOICE, "begin", null));
                controller.currentCall = new JSONObject().put("state", "ended");
                assertEquals(true, app.answer(VOICE, "begin", null));
            } finally {
                // Cleared in finally, so the signed-out check below sees no call and its refusal
                // can only come from the sign-out.
                controller.currentCall = null;
            }
            controller.api.signOut();
            assertEquals("clip_unavailable", app.answer(VOICE, "begin", null));
        }
    }

    // A cancel while the microphone prompt is open makes the begin that asked fail (stale generation).
    @Test
    public void cancelDuringThePromptDropsThatBegin() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.signIn("alice");
            // RECORD_AUDIO is not granted here, so begin raises the prompt; its reply will be in
            // slot 0, once slot 1 is set.
            Object[] begin = app.callLater(VOICE, "begin", null);
            AppHarness.await(() -> shadowOf(app.activity).getLastRequestedPermission() != null);
            assertEquals(true, app.answer(VOICE, "cancel", null));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
            // 0 is PackageManager.PERMISSION_GRANTED; even with the grant, the begin that asked
            // before the cancel fails, and no recorder is created.
            AppHarness.answerPermissions(app.activity, 870, new String[]{MIC}, new int[]{0});
            AppHarness.await(() -> begin[1] != null);
            // A failed reply arrives as a FlutterError that holds the error code.
            assertEquals("clip_unavailable", ((JsonMethodCodec.FlutterError) begin[0]).code);
            assertNull(CallController.getInstance(app.activity).voiceRecorder.getRecorder());
        }
    }
}
