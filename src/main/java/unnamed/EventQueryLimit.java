package unnamed;

/** datatransport's EventStoreConfig: how many events one batch loads. */
public final class EventQueryLimit {
    public final int maxEvents;

    public EventQueryLimit(int maxEvents) {
        this.maxEvents = maxEvents;
    }
}
