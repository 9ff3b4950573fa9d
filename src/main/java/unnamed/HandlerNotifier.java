/*
 * Forwards background-state changes to the owner's Handler as message code 1 carrying the flag as
 * a Boolean, so the handling runs on that Handler's thread, not the caller's.
 */
package unnamed;

import android.os.Handler;

public final class HandlerNotifier implements BackgroundListener {
    public final HandlerOwner owner;

    public HandlerNotifier(HandlerOwner handlerOwner) {
        this.owner = handlerOwner;
    }

    @Override
    public final void onBackgroundStateChanged(boolean z) {
        HandlerOwner handlerOwner = this.owner;
        Handler handler = handlerOwner.handler;
        handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(z)));
    }
}
