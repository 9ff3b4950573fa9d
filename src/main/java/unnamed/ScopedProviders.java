package unnamed;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/** Dagger's scoped binding: the provider's value is made once and then reused (DoubleCheck). */
public final class ScopedProviders {
    private ScopedProviders() {
    }

    @SuppressWarnings("unchecked")
    public static ValueProvider of(Provider provider) {
        Provider scoped = DoubleCheck.provider(provider);
        return scoped::get;
    }
}
