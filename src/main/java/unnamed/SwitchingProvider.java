/*
 * DaggerProvider whose get behaviour is chosen by id.
 */
package unnamed;

public final class SwitchingProvider implements DaggerProvider {
    public DaggerProvider delegate;
    public final int id;

    /**
     * The at argument is ignored; this constructor always selects id 1.
     */
    public SwitchingProvider(DaggerProvider delegate, at unused) {
        this.id = 1;
        this.delegate = delegate;
    }

    public SwitchingProvider(DaggerProvider delegate, int id) {

        this.id = id;
        this.delegate = delegate;
    }

    @Override
    public Object get() {
        // Example: id 0 forwards delegate.get() and throws IllegalStateException while delegate is
        // null, as after the no-argument constructor; id 1 calls delegate.get() and returns a new
        // yk; any other id returns the delegate's value cast to bq0.
        switch (this.id) {
            case 0:

                DaggerProvider provider = this.delegate;
                if (provider != null) {
                    return provider.get();
                }
                throw new IllegalStateException();
            case 1:
                ((mb0) this.delegate.get()).getClass();
                return new yk(new r3());
            default:

                bq0 value = (bq0) this.delegate.get();
                value.getClass();
                return value;
        }
    }

    public SwitchingProvider() {
        this.id = 0;
    }
}
