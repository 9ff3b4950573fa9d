package unnamed;

/** androidx.window's multicast consumer of window-layout information: keeps the last value it got. */
public final class MulticastConsumer {
    private final Object lock = new Object();

    public WindowLayoutInfo lastKnownValue;

    /** Takes a new value from the device. */
    public final void accept(WindowLayoutInfo value) {
        synchronized (this.lock) {
            this.lastKnownValue = value;
        }
    }
}
