package unnamed;

import io.livekit.android.util.LKLog;
import io.livekit.android.util.LoggingLevel;

/**
 * Kind 0 provides the room's state listener, which writes each room state value to LiveKit's log;
 * kind 1 is a graph node.
 */
public final class RoomBoundFactory extends WiringNode {
    public RoomBoundFactory(DelegateProvider room, ValueProvider logger, int kind) {
        super(kind, room, logger);
    }

    @Override
    public Object get() {
        if (kind != 0) {
            return super.get();
        }
        return (RoomStateListener) (stateKind, value) -> {
            LKLog.Logger logger = (LKLog.Logger) input(1);
            if (logger != null && LoggingLevel.VERBOSE.compareTo(LKLog.Companion.getLoggingLevel()) >= 0) {
                logger.log(LoggingLevel.VERBOSE, null, "room state " + stateKind + ": " + value);
            }
        };
    }
}
