package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The FID listeners of Firebase Installations. */
public final class ListenerRegistry {
    public final Set<RegistryListener> listeners = Collections.synchronizedSet(new HashSet<>());
}
