package unnamed;

import javax.inject.Provider;

/**
 * Made empty, it stands for a provider that is set later through [delegate] (Dagger's
 * DelegateFactory, which closes a cycle); made with dependencies, it is a plain graph node.
 */
public final class DelegateProvider extends WiringNode {
    public Provider delegate;
    private final boolean deferred;

    public DelegateProvider() {
        super(0);
        this.deferred = true;
    }

    public DelegateProvider(ValueProvider source, int kind) {
        super(kind, source);
        this.deferred = false;
    }

    public DelegateProvider(ValueProvider source, ModuleValueFactory options) {
        super(0, source, options);
        this.deferred = false;
    }

    @Override
    public Object get() {
        if (!deferred) {
            return super.get();
        }
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
