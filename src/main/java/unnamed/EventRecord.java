package unnamed;

/** datatransport's PersistedEvent: row id, context and event. */
public final class EventRecord {
    public final long id;
    public final EventKey key;
    public final EventPayload payload;

    public EventRecord(long id, EventKey key, EventPayload payload) {
        this.id = id;
        this.key = key;
        this.payload = payload;
    }
}
