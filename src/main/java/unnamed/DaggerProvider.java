package unnamed;

/** A Dagger provider (javax.inject.Provider, through ValueProvider): SwitchingProvider's and ProviderPair's. */
public interface DaggerProvider extends ValueProvider {
}
