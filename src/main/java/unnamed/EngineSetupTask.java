package unnamed;

/** Flutter FlutterLoader.startInitialization's init task: its loader. */
public final class EngineSetupTask {
    public final Object engineHolder;

    public EngineSetupTask(EngineHolder engineHolder) {
        this.engineHolder = engineHolder;
    }
}
