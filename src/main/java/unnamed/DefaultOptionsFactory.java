/*
 * A graph node with no dependencies whose get call answers a new PeerConnectionFactory.Options
 * each time, so no two callers share one.
 */
package unnamed;

import livekit.org.webrtc.PeerConnectionFactory;

/** WebRTC's default peer connection factory options. */
public final class DefaultOptionsFactory extends WiringNode {
    public DefaultOptionsFactory() {
        super(0);
    }

    @Override
    public Object get() {
        return new PeerConnectionFactory.Options();
    }
}
