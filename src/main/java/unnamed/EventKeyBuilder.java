/*
 * Collects the name, priority and extras for an EventKey; the setter rejects a null name at once.
 */
package unnamed;

/** datatransport's TransportContext.Builder. */
public final class EventKeyBuilder {
    public String name;
    public EventPriority priority;
    public byte[] contents;

    public EventKeyBuilder setName(String name) {
        if (name == null) {
            throw new NullPointerException("Null backendName");
        }
        this.name = name;
        return this;
    }

    public EventKey build() {
        if (name == null || priority == null) {
            // Lists every missing property; with neither set the message reads "Missing required
            // properties: backendName priority". Contents may stay null.
            throw new IllegalStateException("Missing required properties:" + (name == null ? " backendName" : "") + (priority == null ? " priority" : ""));
        }
        return new EventKey(name, priority, contents);
    }
}
