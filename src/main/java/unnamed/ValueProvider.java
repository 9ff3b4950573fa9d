package unnamed;

/** A Dagger provider of the library copies (javax.inject.Provider under the copies' name). */
@SuppressWarnings("rawtypes")
public interface ValueProvider extends javax.inject.Provider {
}
