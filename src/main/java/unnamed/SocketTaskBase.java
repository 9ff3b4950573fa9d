package unnamed;

import okhttp3.internal.concurrent.Task;

/** OkHttp's Task: named, cancelable or not; runOnce answers the delay before the next run (-1: none). */
public abstract class SocketTaskBase extends Task {
    public SocketTaskBase(String name, boolean cancelable) {
        super(name, cancelable);
    }
}
