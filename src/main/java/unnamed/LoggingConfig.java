package unnamed;

import io.livekit.android.util.LKLog;

/** Provides LiveKit's logger to the room graph. */
public final class LoggingConfig {
    public static final ValueProvider DEFAULT_PROVIDER = LKLog.Companion::getLogger;

    private LoggingConfig() {
    }
}
