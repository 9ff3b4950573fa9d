package unnamed;

/**
 * Both references are fixed at construction, and nulls are not rejected.
 */
public final class ProviderPair {
    public final jw0 first;
    public final jw0 second;

    public ProviderPair(jw0 first, jw0 second) {
        this.first = first;
        this.second = second;
    }
}
