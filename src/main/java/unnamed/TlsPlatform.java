package unnamed;

/** OkHttp's Platform companion (its helpers are in PlatformSupport). */
public final class TlsPlatform {
    public static final TlsPlatform INSTANCE = new TlsPlatform();

    private TlsPlatform() {
    }
}
