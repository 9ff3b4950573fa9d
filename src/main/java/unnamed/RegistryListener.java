package unnamed;

/** Firebase Installations' FidListener. */
public interface RegistryListener {
}
