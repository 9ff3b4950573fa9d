package unnamed;

/** Base of ForwardingPair, built with the value it forwards to (the library is not identified). */
public abstract class cs0 {
    public final m01 delegate;

    public cs0(m01 delegate) {
        this.delegate = delegate;
    }
}
