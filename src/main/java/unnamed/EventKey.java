/*
 * Holds a transport context's backend name, priority and extras bytes, and converts itself to
 * datatransport's TransportContext. builder presets DEFAULT priority, so only the name has to be
 * set before build.
 */
package unnamed;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;

/** datatransport's TransportContext: backend name, priority and extras. */
public final class EventKey {
    public final String name;
    public final EventPriority priority;
    public final byte[] data;

    public EventKey(String name, EventPriority priority, byte[] data) {
        this.name = name;
        this.priority = priority;
        this.data = data;
    }

    public static EventKeyBuilder builder() {
        EventKeyBuilder builder = new EventKeyBuilder();
        builder.priority = EventPriority.DEFAULT;
        return builder;
    }

    /** The same context as the library's TransportContext. */
    public TransportContext toTransportContext() {
        // Maps the priority by ordinal, so this relies on both enums listing their constants in
        // the same order.
        return TransportContext.builder().setBackendName(name)
                .setPriority(Priority.values()[priority.ordinal()]).setExtras(data).build();
    }
}
