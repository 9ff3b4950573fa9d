package unnamed;

import dagger.internal.SingleCheck;
import javax.inject.Provider;

/** Dagger's reusable binding: the value is made at most once per thread race (SingleCheck). */
public final class LazyProviders {
    private LazyProviders() {
    }

    @SuppressWarnings("unchecked")
    public static ValueProvider of(Provider provider) {
        Provider single = SingleCheck.provider(provider);
        return single::get;
    }
}
