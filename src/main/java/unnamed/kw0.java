package unnamed;

/** A Dagger provider (javax.inject.Provider, through ValueProvider). */
public interface kw0 extends ValueProvider {
}
