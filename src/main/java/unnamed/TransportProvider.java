package unnamed;

/** A Dagger provider (javax.inject.Provider, through ValueProvider) of datatransport's bindings (ContextProvider). */
public interface TransportProvider extends ValueProvider {
}
