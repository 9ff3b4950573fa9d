// Stand-in for Flutter's embedding: io.flutter.FlutterInjector (o() = instance()).
package unnamed;

/** The process-wide injector; the stand-in has nothing to inject. */
public final class g2 {
    private static final g2 INSTANCE = new g2();

    public static g2 o() {
        return INSTANCE;
    }
}
