/*
 * Lazily creates and caches transport backends by name. getBackend checks the cache under the
 * instance lock. On a miss it asks BackendFactoryProvider for a factory, builds the backend with a
 * CreationContext made from the stored ValueHolder, and caches it. Each name is therefore created
 * at most once per registry.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.CreationContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.HashMap;

public final class TransportBackendRegistry {
    public final HashMap backends;
    public final BackendFactoryProvider factoryLookup;
    public final ValueHolder operationStore;

    public TransportBackendRegistry(Context context, ValueHolder valueHolder) {
        this.backends = new HashMap();
        this.factoryLookup = new BackendFactoryProvider(context, 13);
        this.operationStore = valueHolder;
    }

    public final TransportBackend getBackend(String str) {
        TransportBackend backend;
        synchronized (this) {
            if (!this.backends.containsKey(str)) {
                CctBackendFactory cctBackendFactory = this.factoryLookup.lookupFactory(str);
                // A name without a factory returns null and is not cached, so each later call
                // looks the factory up again.
                if (cctBackendFactory == null) {
                    return null;
                }
                ValueHolder valueHolder = this.operationStore;
                // CreationContext.create takes the application context, a wall-time clock, a
                // monotonic clock and the backend name, so the holder's third, first and second
                // fields must supply those in that order.
                TransportBackend create = cctBackendFactory.create(CreationContext.create((Context) valueHolder.third, (Clock) valueHolder.first, (Clock) valueHolder.second, str));
                this.backends.put(str, create);
                backend = create;
            } else {
                backend = (TransportBackend) this.backends.get(str);
            }
        }
        return backend;
    }
}
