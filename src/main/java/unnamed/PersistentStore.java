package unnamed;

/** datatransport's EventStore: closed with its component. */
public interface PersistentStore {
    void close();
}
