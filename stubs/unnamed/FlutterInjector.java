// Stand-in for Flutter's embedding: io.flutter.FlutterInjector.
package unnamed;

/** The process-wide injector; the stand-in has nothing to inject. */
public final class FlutterInjector {
    private static final FlutterInjector INSTANCE = new FlutterInjector();

    public static FlutterInjector instance() {
        return INSTANCE;
    }
}
