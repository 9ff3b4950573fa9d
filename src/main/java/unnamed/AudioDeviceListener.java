package unnamed;

/** audioswitch's logger (ProductionLogger; callers log with tag "AS/" + tag). The kind is the id of the merged class. */
public final class AudioDeviceListener {
    public final int kind;

    public AudioDeviceListener(int kind) {
        this.kind = kind;
    }
}
