/*
 * Builds a JSON telemetry record on call(), chosen by kind. Kind 0 turns a JsonSource into a
 * wan_android_audio record tagged with the stage. Any other kind reads an RTCStatsReport and finds
 * the one selected candidate pair. It then describes that pair's local and remote candidates and
 * its audio packet counters in a wan_media_path record whose direction is the stage string. Any
 * missing or inconsistent link in that chain yields just selectedPath=unknown. Exceptions leave
 * call() unwrapped through rethrow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


import livekit.org.webrtc.RTCStats;
import livekit.org.webrtc.RTCStatsReport;

import org.json.JSONObject;

public final class WanStatsTask implements ClickAction {
    /**
     * 0 selects the audio-stage record and every other value the media-path record; payload must
     * be a JsonSource or an RTCStatsReport to match, or the cast fails.
     */
    public final int kind;
    public final Object payload;
    /**
     * Written as the stage field for kind 0 and as the direction field otherwise.
     */
    public final String stage;

    public WanStatsTask(int i, Object obj, String str) {
        this.kind = i;
        this.payload = obj;
        this.stage = str;
    }

    @Override
    public final Object call() {
        try {
            switch (this.kind) {
                case 0: {
                    // JSONObject.put replaces existing keys, so event and stage override any
                    // same-named fields from toJson; the object returned by toJson is itself
                    // changed and returned.
                    JSONObject put = ((JSONObject) ((JsonSource) this.payload).toJson()).put("event", "wan_android_audio").put("stage", this.stage);
                    return put;
                }
                default: {
                    RTCStatsReport rTCStatsReport = (RTCStatsReport) this.payload;
                    String str = this.stage;
                    Map map = rTCStatsReport.getStatsMap();
                    // Flattens the report to id → (type, members), so later lookups by id and
                    // filters by type work on plain maps in the report map's iteration order.
                    LinkedHashMap linkedHashMap = new LinkedHashMap(MapUtil.mapCapacity(map.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        Object key = entry.getKey();
                        String str2 = ((RTCStats) entry.getValue()).getType();
                        Map map2 = ((RTCStats) entry.getValue()).getMembers();
                        linkedHashMap.put(key, new ValuePair(str2, map2));
                    }
                    Set set = WanPathStats.PROTOCOLS;
                    Set set2 = WanPathStats.CANDIDATE_TYPES;
                    // Collects every stats entry of type transport, since each one may name its
                    // selected candidate pair.
                    ArrayList transports = new ArrayList();
                    for (Object obj : linkedHashMap.values()) {
                        if (Equality.areEqual(((ValuePair) obj).first, "transport")) {
                            transports.add(obj);
                        }
                    }
                    ArrayList pairIds = new ArrayList();
                    int size = transports.size();
                    int i = 0;
                    while (i < size) {
                        Object obj = transports.get(i);
                        i++;
                        // Only String ids are kept; a missing or non-string
                        // selectedCandidatePairId is skipped.
                        Object pairId = ((Map) ((ValuePair) obj).second).get("selectedCandidatePairId");
                        String id = pairId instanceof String ? (String) pairId : null;
                        if (id != null) {
                            pairIds.add(id);
                        }
                    }
                    List list = CollectionUtil.toList(CollectionUtil.distinct(pairIds));
                    // The path is known only if all transports agree on exactly one pair id. Ids
                    // CP1 and CP1 reduce to one and are used; CP1 and CP2, or no ids at all, give
                    // null and the unknown result.
                    String str3 = list.size() == 1 ? (String) list.get(0) : null;
                    Map pathStats;
                    if (str3 == null) {
                        pathStats = Collections.singletonMap("selectedPath", "unknown");
                    } else {
                        // The id must resolve to an entry of type candidate-pair; otherwise pair
                        // becomes null and the result is unknown.
                        ValuePair pair = (ValuePair) linkedHashMap.get(str3);
                        if (pair == null) {
                            pathStats = Collections.singletonMap("selectedPath", "unknown");
                        } else if (!Equality.areEqual(pair.first, "candidate-pair")) {
                            pair = null;
                        }
                        if (pair == null) {
                            pathStats = Collections.singletonMap("selectedPath", "unknown");
                        } else {
                            Map map3 = (Map) pair.second;
                            if (map3 == null) {
                                pathStats = Collections.singletonMap("selectedPath", "unknown");
                            } else if (!Equality.areEqual(map3.get("state"), "succeeded")) {
                                pathStats = Collections.singletonMap("selectedPath", "unknown");
                            } else {
                                // The pair's localCandidateId must lead to an entry of type
                                // local-candidate; a non-string id is looked up as null.
                                Object obj = map3.get("localCandidateId");
                                ValuePair pair2 = (ValuePair) linkedHashMap.get(obj instanceof String ? (String) obj : null);
                                if (pair2 == null) {
                                    pathStats = Collections.singletonMap("selectedPath", "unknown");
                                } else if (!Equality.areEqual(pair2.first, "local-candidate")) {
                                    pair2 = null;
                                }
                                if (pair2 == null) {
                                    pathStats = Collections.singletonMap("selectedPath", "unknown");
                                } else {
                                    Map map4 = (Map) pair2.second;
                                    if (map4 == null) {
                                        pathStats = Collections.singletonMap("selectedPath", "unknown");
                                    } else {
                                        // The remoteCandidateId is resolved the same way and must
                                        // lead to an entry of type remote-candidate.
                                        Object obj2 = map3.get("remoteCandidateId");
                                        ValuePair pair3 = (ValuePair) linkedHashMap.get(obj2 instanceof String ? (String) obj2 : null);
                                        if (pair3 == null) {
                                            pathStats = Collections.singletonMap("selectedPath", "unknown");
                                        } else if (!Equality.areEqual(pair3.first, "remote-candidate")) {
                                            pair3 = null;
                                        }
                                        if (pair3 == null) {
                                            pathStats = Collections.singletonMap("selectedPath", "unknown");
                                        } else {
                                            Map map5 = (Map) pair3.second;
                                            if (map5 == null) {
                                                pathStats = Collections.singletonMap("selectedPath", "unknown");
                                            } else {
                                                Object obj3 = map4.get("candidateType");
                                                // Each reported string is checked against an allowed
                                                // set. A value outside CANDIDATE_TYPES, or a missing
                                                // or non-string one, becomes unknown, so only listed
                                                // values reach the output.
                                                String str4 = obj3 instanceof String ? (String) obj3 : null;
                                                if (str4 != null && !set2.contains(str4)) {
                                                    str4 = null;
                                                }
                                                if (str4 == null) {
                                                    str4 = "unknown";
                                                }
                                                Object obj4 = map4.get("protocol");
                                                // The transport protocol comes from the local
                                                // candidate and is filtered the same way against
                                                // PROTOCOLS.
                                                String str5 = obj4 instanceof String ? (String) obj4 : null;
                                                if (str5 != null && !set.contains(str5)) {
                                                    str5 = null;
                                                }
                                                if (str5 == null) {
                                                    str5 = "unknown";
                                                }
                                                ValuePair pair4 = new ValuePair("selectedPath", "matched");
                                                ValuePair pair5 = new ValuePair("localType", str4);
                                                Object obj5 = map5.get("candidateType");
                                                String str6 = obj5 instanceof String ? (String) obj5 : null;
                                                if (str6 != null && !set2.contains(str6)) {
                                                    str6 = null;
                                                }
                                                if (str6 == null) {
                                                    str6 = "unknown";
                                                }
                                                ValuePair pair6 = new ValuePair("remoteType", str6);
                                                ValuePair pair7 = new ValuePair("protocol", str5);
                                                // relayProtocol is also read from the local
                                                // candidate and filtered by PROTOCOLS; a missing
                                                // value is reported as unknown.
                                                Object obj6 = map4.get("relayProtocol");
                                                String str7 = obj6 instanceof String ? (String) obj6 : null;
                                                if (str7 != null && !set.contains(str7)) {
                                                    str7 = null;
                                                }
                                                ValuePair pair8 = new ValuePair("relayProtocol", str7 != null ? str7 : "unknown");
                                                // True only when the normalised local type is relay
                                                // and the local candidate's url equals one of the
                                                // two listed URLs exactly. Because the type was
                                                // normalised first, this also needs relay to be in
                                                // CANDIDATE_TYPES.
                                                boolean expectedTurn = str4.equals("relay") && SetUtil.setOf(new String[]{"turns:turn.example:443?transport=tcp", "turns:turn.example:443"}).contains(map4.get("url"));
                                                ValuePair pair9 = new ValuePair("expectedTURN443", Boolean.valueOf(expectedTurn));
                                                boolean direct;
                                                // True only when all of these hold: the local type
                                                // is host, srflx or prflx; the remote address equals
                                                // the fixed address; the remote port is numerically
                                                // 7882; and the normalised protocol is udp. A port
                                                // reported as the string 7882 fails the Number
                                                // check.
                                                if (SetUtil.setOf(new String[]{"host", "srflx", "prflx"}).contains(str4) && Equality.areEqual(map5.get("address"), "203.0.113.10")) {
                                                    Object obj7 = map5.get("port");
                                                    Number number = obj7 instanceof Number ? (Number) obj7 : null;
                                                    direct = number != null && number.intValue() == 7882 && str5.equals("udp");
                                                } else {
                                                    direct = false;
                                                }
                                                // The seven fixed fields are inserted first, and the
                                                // metrics added below follow them in the map.
                                                ValuePair[] pairs = new ValuePair[]{pair4, pair5, pair6, pair7, pair8, pair9, new ValuePair("expectedDirectVPS7882", Boolean.valueOf(direct))};
                                                LinkedHashMap linkedHashMap2 = new LinkedHashMap(MapUtil.mapCapacity(7));
                                                for (int i2 = 0; i2 < 7; i2++) {
                                                    ValuePair entryPair = pairs[i2];
                                                    linkedHashMap2.put(entryPair.first, entryPair.second);
                                                }
                                                // Standard WebRTC stats give currentRoundTripTime in
                                                // seconds, so the factor 1000 fits the rttMs key;
                                                // 0.045 would become 45.
                                                WanPathStats.putScaled(linkedHashMap2, map3, "currentRoundTripTime", "rttMs", 1000.0d);
                                                // Linear scan for the first inbound-rtp entry whose
                                                // kind is audio. obj is reused as the search result
                                                // and is null when nothing matches.
                                                Iterator it2 = linkedHashMap.values().iterator();
                                                while (true) {
                                                    if (!it2.hasNext()) {
                                                        obj = null;
                                                        break;
                                                    }
                                                    obj = it2.next();
                                                    ValuePair pair10 = (ValuePair) obj;
                                                    if (Equality.areEqual(pair10.first, "inbound-rtp") && Equality.areEqual(((Map) pair10.second).get("kind"), "audio")) {
                                                        break;
                                                    }
                                                }
                                                ValuePair pair11 = (ValuePair) obj;
                                                if (pair11 != null) {
                                                    Map map6 = (Map) pair11.second;
                                                    if (map6 != null) {
                                                        // Packet totals are copied with factor 1, while
                                                        // jitter, given in seconds by the standard stats,
                                                        // gets factor 1000. Without an inbound audio entry
                                                        // these calls are skipped.
                                                        WanPathStats.putScaled(linkedHashMap2, map6, "packetsReceived", "packetsReceivedTotal", 1.0d);
                                                        WanPathStats.putScaled(linkedHashMap2, map6, "packetsLost", "packetsLostTotal", 1.0d);
                                                        WanPathStats.putScaled(linkedHashMap2, map6, "jitter", "jitterMs", 1000.0d);
                                                    }
                                                }
                                                // Same scan for the first outbound audio stream,
                                                // which supplies the sent-packet total.
                                                Iterator it3 = linkedHashMap.values().iterator();
                                                while (true) {
                                                    if (!it3.hasNext()) {
                                                        obj = null;
                                                        break;
                                                    }
                                                    obj = it3.next();
                                                    ValuePair pair12 = (ValuePair) obj;
                                                    if (Equality.areEqual(pair12.first, "outbound-rtp") && Equality.areEqual(((Map) pair12.second).get("kind"), "audio")) {
                                                        break;
                                                    }
                                                }
                                                ValuePair pair13 = (ValuePair) obj;
                                                if (pair13 != null) {
                                                    Map map7 = (Map) pair13.second;
                                                    if (map7 != null) {
                                                        WanPathStats.putScaled(linkedHashMap2, map7, "packetsSent", "packetsSentTotal", 1.0d);
                                                    }
                                                }
                                                pathStats = linkedHashMap2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Every outcome, unknown or matched, becomes a JSONObject built from the map,
                    // plus the event name and the direction taken from stage.
                    JSONObject put2 = new JSONObject(pathStats).put("event", "wan_media_path").put("direction", str);
                    return put2;
                }
            }
        } catch (Throwable th) {
            // rethrow never returns; the throw only ends this path, and the original throwable is
            // not wrapped.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast is not checked at run time and the throwable is thrown as it
        // is.
        throw (T) thrown;
    }
}
