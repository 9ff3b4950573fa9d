package unnamed;

/** Whether the plugin's activity is in the foreground, and a counter bumped each time it leaves it. */
public final class SessionGeneration {
    public boolean active;
    public long count;
}
