package unnamed;

/** Flutter's FlutterJNI: the engine's native interface (libflutter). */
public final class FlutterJni {
    /** Loads the system's default font manager ahead of the first frame (engine code). */
    public native void prefetchDefaultFontManager();
}
