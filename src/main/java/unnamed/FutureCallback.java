package unnamed;

/** Called by the Rust library when a polled future can make progress: data as given to poll. */
public interface FutureCallback {
    void callback(long data, byte pollResult);
}
