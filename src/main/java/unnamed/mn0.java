package unnamed;

/** androidx.window's multicast consumer of window-layout information: keeps the last value it got. */
public final class mn0 {
    private final Object lock = new Object();

    public WindowLayoutInfo lastKnownValue;

    /** Takes a new value from the device (MulticastConsumer.accept). */
    public final void a(WindowLayoutInfo value) {
        synchronized (this.lock) {
            this.lastKnownValue = value;
        }
    }
}
