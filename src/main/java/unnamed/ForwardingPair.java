/*
 * Holds an m01 and a p01; the m01 is also handed to cs0.
 */
package unnamed;

public final class ForwardingPair extends cs0 {
    public final m01 first;
    public final p01 second;

    public ForwardingPair(m01 first, p01 second) {
        super(first);
        this.first = first;
        this.second = second;
    }
}
