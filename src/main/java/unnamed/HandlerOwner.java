package unnamed;

import android.os.Handler;

/** Play services' GoogleApiManager, as HandlerNotifier sees it: its handler. */
public final class HandlerOwner {
    public final Handler handler;

    public HandlerOwner(Handler handler) {
        this.handler = handler;
    }
}
