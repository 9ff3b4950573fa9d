/*
 * Holds two DaggerProvider references, both fixed at construction.
 */
package unnamed;

public final class ProviderPair {
    public final DaggerProvider first;
    public final DaggerProvider second;

    public ProviderPair(DaggerProvider first, DaggerProvider second) {
        this.first = first;
        this.second = second;
    }
}
