package unnamed;

/** An unidentified Dagger-provided type of SwitchingProvider. */
public final class bq0 {
}
