package unnamed;

/** Firebase Installations' StateListener: told of each installation state or failure; true = done. */
public interface StateListener {
    boolean onFailure(Exception e);

    boolean onResult(InstallationEntry entry);
}
