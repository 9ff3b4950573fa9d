package unnamed;

/** FirebaseApp's background listener of one app (registers a heartbeat when the app comes to the foreground). */
public final class AppBackgroundListener {
    public final RegisteredApp app;

    public AppBackgroundListener(RegisteredApp app) {
        this.app = app;
    }
}
