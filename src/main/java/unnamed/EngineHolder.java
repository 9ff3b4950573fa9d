package unnamed;

/** Flutter's FlutterLoader, as its init task sees it: the engine's JNI. */
public final class EngineHolder {
    public final FlutterJni flutterJni;

    public EngineHolder(FlutterJni flutterJni) {
        this.flutterJni = flutterJni;
    }
}
