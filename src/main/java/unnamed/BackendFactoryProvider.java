/*
 * Maps backend names to factory class names read from the manifest meta-data of the
 * TransportBackendDiscovery service, then creates a factory by reflection on demand. lookupFactory
 * goes through the synchronized, cached backendFactories map, so the package manager is queried
 * only on the first lookup and later calls reuse that map, even an empty one.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

import java.util.HashMap;
import java.util.Map;

/**
 * datatransport's BackendFactoryProvider: finds a backend's factory class through the "backend:"
 * meta-data of TransportBackendDiscovery in the manifest. The kind is the id of the merged class.
 */
public final class BackendFactoryProvider {
    public final Context context;
    public final int kind;
    private Map<String, String> factories;

    public BackendFactoryProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** The named backend's factory, or null when none is declared or it can't be created. */
    public CctBackendFactory lookupFactory(String name) {
        String className = backendFactories().get(name);
        if (className == null) {
            return null;
        }
        try {
            // This needs a no-argument constructor it can reach; a missing class, an inaccessible
            // constructor, a constructor that throws or a class that is not a CctBackendFactory is
            // logged and gives null.
            return (CctBackendFactory) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w("BackendRegistry", "Could not instantiate " + className, e);
            return null;
        }
    }

    private synchronized Map<String, String> backendFactories() {
        if (factories != null) {
            return factories;
        }
        // The map is assigned before the lookup, so a failed lookup leaves an empty map cached and
        // is never retried.
        factories = new HashMap<>();
        Bundle metadata = null;
        try {
            PackageManager manager = context.getPackageManager();
            ServiceInfo info = manager == null ? null : manager.getServiceInfo(
                    new ComponentName(context, TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
            metadata = info == null ? null : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("BackendRegistry", "Application info not found.");
        }
        if (metadata == null) {
            Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
            return factories;
        }
        for (String key : metadata.keySet()) {
            Object value = metadata.get(key);
            if (value instanceof String && key.startsWith("backend:")) {
                // Splitting with limit -1 keeps the empty pieces, which trim and isEmpty then
                // drop; for example, key "backend:p.Factory" with value "cct, ,x" maps both "cct"
                // and "x" to "p.Factory".
                for (String backend : ((String) value).split(",", -1)) {
                    backend = backend.trim();
                    if (!backend.isEmpty()) {
                        // When a name is listed under two keys, the key the bundle iterates last
                        // wins, because put overwrites.
                        factories.put(backend, key.substring("backend:".length()));
                    }
                }
            }
        }
        return factories;
    }
}
