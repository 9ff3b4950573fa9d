/*
 * Robolectric tests for WanStatsTask, which turns a WebRTC stats report or a JSON snapshot into a
 * JSON record, and for CallDiagnostics.record, which logs such records. Each test builds its
 * report from an insertion-ordered map of hand-made RTCStats. path() lays down one chain from
 * transport to candidate pair to candidates, and add() adds any extra record. Summaries are
 * compared as whole strings, so the key order the task writes is part of what is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import livekit.org.webrtc.RTCStats;
import livekit.org.webrtc.RTCStatsReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WanStatsTaskTest {
    /**
     * Insertion order carries into the report, so IN comes before IN2; JUnit gives each test a
     * fresh instance, so every test starts with an empty map.
     */
    private final Map<String, RTCStats> stats = new LinkedHashMap<>();

    // The matched path: allow-listed types and protocols, the TURN and direct-path flags, scaled rtt and first audio counters.
    @Test
    public void selectedPathIsSummarizedWithTheFirstAudioCounters() throws Exception {
        // A succeeded relay pair over udp with a tls relay and a :443 TURN url: expectedTURN443 is
        // true and expectedDirectVPS7882 false.
        path("CP1", "CP1", "succeeded", "relay", "udp", "tls", "turns:turn.example:443?transport=tcp", "host", "203.0.113.10", 7882);
        add("V", "inbound-rtp", "kind", "video", "packetsReceived", 999L);
        // Only this first inbound audio record counts: IN2's 7 and the video record's 999 are
        // absent from the summary.
        add("IN", "inbound-rtp", "kind", "audio", "packetsReceived", 100L, "packetsLost", 2, "jitter", 0.5);
        add("IN2", "inbound-rtp", "kind", "audio", "packetsReceived", 7L);
        add("OUT", "outbound-rtp", "kind", "audio", "packetsSent", 90L);
        // rttMs 250 comes from path()'s currentRoundTripTime of 0.25 s times 1000, and jitterMs
        // 500 from IN's jitter of 0.5 s.
        assertEquals("{\"selectedPath\":\"matched\",\"localType\":\"relay\",\"remoteType\":\"host\",\"protocol\":\"udp\","
                + "\"relayProtocol\":\"tls\",\"expectedTURN443\":true,\"expectedDirectVPS7882\":false,\"rttMs\":250,"
                + "\"packetsReceivedTotal\":100,\"packetsLostTotal\":2,\"jitterMs\":500,\"packetsSentTotal\":90,"
                + "\"event\":\"wan_media_path\",\"direction\":\"inbound\"}", summary());

        // Clearing starts a new report for the next case.
        stats.clear();
        // The remote type bogus is not accepted and no relay protocol is set, so both read
        // unknown; a host candidate over udp to port 7882 sets the direct-path flag.
        path("CP1", null, "succeeded", "host", "udp", null, null, "bogus", "203.0.113.10", 7882);
        JSONObject direct = new JSONObject(summary());
        assertEquals("unknown/unknown", direct.getString("remoteType") + "/" + direct.getString("relayProtocol"));
        assertTrue(direct.getBoolean("expectedDirectVPS7882") && !direct.getBoolean("expectedTURN443"));
        stats.clear();
        // Same remote, but a srflx candidate over tcp: the direct-path flag is false.
        path("CP1", null, "succeeded", "srflx", "tcp", null, null, "host", "203.0.113.10", 7882);
        assertEquals(false, new JSONObject(summary()).getBoolean("expectedDirectVPS7882"));
    }

    // Without one agreed, succeeded candidate pair of the right types the path is "unknown".
    @Test
    public void anUnresolvedPathIsUnknown() throws Exception {
        // An unknown path keeps only selectedPath plus the event and direction fields.
        String unknown = "{\"selectedPath\":\"unknown\",\"event\":\"wan_media_path\",\"direction\":\"inbound\"}";
        assertEquals(unknown, summary());
        // T1 and T2 name different pairs, so no single pair is agreed on.
        path("CP1", "CP2", "succeeded", "host", "udp", null, null, "host", "203.0.113.10", 7882);
        assertEquals("two transports, two pairs", unknown, summary());
        stats.clear();
        // The pair exists but has not succeeded.
        path("CP1", null, "in-progress", "host", "udp", null, null, "host", "203.0.113.10", 7882);
        assertEquals(unknown, summary());
        stats.clear();
        // The transport names L, which is a local-candidate record, not a candidate pair.
        path("L", null, "succeeded", "host", "udp", null, null, "host", "203.0.113.10", 7882);
        assertEquals("the pair id names a candidate", unknown, summary());
    }

    // A stats record is logged with its call id, a failing one is dropped; kind 0 tags a snapshot's own JSON.
    @Test
    public void diagnosticsRecordTheStatsWithTheCallAndDropWhatFails() throws Exception {
        path("CP1", null, "succeeded", "relay", "udp", "tcp", "turns:turn.example:443", "relay", "198.51.100.1", 3478);
        // Each call runs its supplier; the successful one is expected to log one INFO record
        // tagged with the call id, and the one that throws adds no INFO record.
        CallDiagnostics.record(RuntimeEnvironment.getApplication(), "c1", () -> new WanStatsTask(1, report(), "outbound").call());
        CallDiagnostics.record(RuntimeEnvironment.getApplication(), "c1", () -> {
            throw new IllegalStateException("no stats");
        });
        List<ShadowLog.LogItem> records = ShadowLog.getLogsForTag(CallDiagnostics.TAG).stream()
                .filter(item -> item.type == Log.INFO).collect(Collectors.toList());
        assertEquals(1, records.size());
        JSONObject record = new JSONObject(records.get(0).msg);
        // callId comes from record, and direction comes from the task's third argument; a relay
        // remote with a :443 url gives expectedTURN443 true.
        assertEquals("c1/outbound/relay/true", record.getString("callId") + "/" + record.getString("direction") + "/"
                + record.getString("remoteType") + "/" + record.getBoolean("expectedTURN443"));
        JsonSource snapshot = () -> new JSONObject(Map.of("stage", "old", "level", 3));
        // Kind 0 uses the snapshot's JSON and puts the third argument in as stage, replacing
        // "old"; level 3 is kept, and the event is wan_android_audio.
        JSONObject audio = (JSONObject) new WanStatsTask(0, snapshot, "joined").call();
        assertEquals("joined/3/wan_android_audio", audio.getString("stage") + "/" + audio.getInt("level") + "/" + audio.getString("event"));
    }

    /**
     * One transport T1, plus T2 when pair2 is not null, naming the pair ids. It also adds pair
     * CP1, which links local L to remote R with a 0.25 s round trip, and both candidates; null
     * arguments leave those members out.
     */
    private void path(String pair1, String pair2, String state, String localType, String protocol, String relayProtocol,
                      String url, String remoteType, String address, int port) {
        add("T1", "transport", "selectedCandidatePairId", pair1);
        if (pair2 != null) add("T2", "transport", "selectedCandidatePairId", pair2);
        add("CP1", "candidate-pair", "state", state, "localCandidateId", "L", "remoteCandidateId", "R", "currentRoundTripTime", 0.25);
        add("L", "local-candidate", "candidateType", localType, "protocol", protocol, "relayProtocol", relayProtocol, "url", url);
        add("R", "remote-candidate", "candidateType", remoteType, "address", address, "port", port);
    }

    /**
     * members holds name and value pairs in turn; a null value skips the pair, so a field can be
     * left out instead of set to null.
     */
    private void add(String id, String type, Object... members) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < members.length; i += 2) {
            if (members[i + 1] != null) values.put((String) members[i], members[i + 1]);
        }
        stats.put(id, new RTCStats(0L, type, id, values));
    }

    private RTCStatsReport report() {
        return new RTCStatsReport(0L, stats);
    }

    private String summary() {
        // Kind 1 with direction inbound, the summary that the first two tests compare.
        return new WanStatsTask(1, report(), "inbound").call().toString();
    }
}
