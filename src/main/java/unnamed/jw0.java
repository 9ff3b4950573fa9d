package unnamed;

/** A Dagger provider (javax.inject.Provider, through ValueProvider). */
public interface jw0 extends ValueProvider {
}
