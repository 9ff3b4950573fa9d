package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The values WanStatsTask lets through from a WebRTC stats report. */
public final class WanPathStats {
    /** Transport protocols of ICE candidates, relay protocols included. */
    public static final Set<String> PROTOCOLS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("udp", "tcp", "tls")));
    /** ICE candidate types. */
    public static final Set<String> CANDIDATE_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("host", "srflx", "prflx", "relay")));

    private WanPathStats() {
    }

    /**
     * Puts src[srcKey] times factor under outKey when it is a number; anything else leaves the key
     * out.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void putScaled(Map out, Map src, String srcKey, String outKey, double factor) {
        Object value = src.get(srcKey);
        if (value instanceof Number) {
            out.put(outKey, ((Number) value).doubleValue() * factor);
        }
    }
}
