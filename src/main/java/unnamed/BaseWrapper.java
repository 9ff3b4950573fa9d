package unnamed;

/** Base of DelegatingWrapper, built with the source it wraps (the library is not identified). */
public abstract class BaseWrapper {
    public final WrapperSource source;

    public BaseWrapper(WrapperSource source) {
        this.source = source;
    }
}
