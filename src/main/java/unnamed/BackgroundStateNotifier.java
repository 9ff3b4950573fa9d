/*
 * Forwards a background-state change to every registered app whose autoManaged flag is set. Under
 * RegisteredApp.LOCK it walks a copy of RegisteredApp.INSTANCES and visits each app's background
 * listeners. A false state value makes each listener's app register a heartbeat.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class BackgroundStateNotifier implements BackgroundListener {

    public static final AtomicReference instance = new AtomicReference();

    @Override
    public final void onBackgroundStateChanged(boolean z) {
        synchronized (RegisteredApp.LOCK) {
            // The loop iterates this snapshot of the registry's values, not the live map.
            Iterator<RegisteredApp> it = new ArrayList(RegisteredApp.INSTANCES.values()).iterator();
            while (it.hasNext()) {
                RegisteredApp next = it.next();
                if (next.autoManaged.get()) {
                    Log.d("FirebaseApp", "Notifying background state change listeners.");
                    for (AppBackgroundListener listener : (CopyOnWriteArrayList<AppBackgroundListener>) next.backgroundListeners) {
                        RegisteredApp app = listener.app;
                        // Only a false value registers heartbeats; a true value changes nothing
                        // beyond the log line.
                        if (!z) {
                            ((HeartBeatRegistrar) app.heartBeatProvider.get()).registerHeartBeat();
                        }
                    }
                }
            }
        }
    }
}
