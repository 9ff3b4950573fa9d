package unnamed;

/** An unidentified Dagger-provided object of SwitchingProvider, built over an r3. */
public final class yk {
    public final r3 e;

    public yk(r3 e) {
        this.e = e;
    }
}
