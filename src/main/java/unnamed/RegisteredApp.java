/*
 * Per-app state paired with one static name-to-instance registry that every app shares.
 */
package unnamed;

import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** FirebaseApp's state seen by BackgroundStateNotifier: the apps by name, under LOCK. */
public final class RegisteredApp {
    public static final Object LOCK = new Object();
    public static final Map<String, RegisteredApp> INSTANCES = new HashMap<>();

    /**
     * Starts false; being atomic, it can be read and flipped from any thread without taking LOCK.
     */
    public final AtomicBoolean autoManaged = new AtomicBoolean(false);
    /**
     * Copy-on-write, so listeners can be iterated while others are added or removed, without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<AppBackgroundListener> backgroundListeners = new CopyOnWriteArrayList<>();
    public final Provider<HeartBeatRegistrar> heartBeatProvider;

    public RegisteredApp(Provider<HeartBeatRegistrar> heartBeatProvider) {
        this.heartBeatProvider = heartBeatProvider;
    }
}
