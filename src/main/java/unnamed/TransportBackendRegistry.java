package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class TransportBackendRegistry {
    public final HashMap backends;
    public final Context2 factoryLookup;
    public final ValueHolder operationStore;

    public TransportBackendRegistry(Context context, ValueHolder valueHolder) {
        Context2 context2 = new Context2(context, 13);
        this.backends = new HashMap();
        this.factoryLookup = context2;
        this.operationStore = valueHolder;
    }

    /**
     * Creates at most one backend per name, under the instance lock, and caches it. An unknown
     * name returns null and caches nothing, so it is looked up again on each call.
     */
    public final Backend getBackend(String str) {
        Backend backend;
        synchronized (this) {
            if (!this.backends.containsKey(str)) {
                CctBackendFactory cctBackendFactory = this.factoryLookup.lookupFactory(str);
                if (cctBackendFactory == null) {
                    return null;
                }
                ValueHolder valueHolder = this.operationStore;
                // The context is taken from third, and the two time sources from first and second,
                // in that order.
                Backend create = cctBackendFactory.create(new BackendContext((Context) valueHolder.third, (TimeSource) valueHolder.first, (TimeSource) valueHolder.second, str));
                this.backends.put(str, create);
                backend = create;
            } else {
                backend = (Backend) this.backends.get(str);
            }
        }
        return backend;
    }
}
