package unnamed;

public abstract class DelaySource {
    public static final DelayProvider MAIN_DISPATCHER;

    static {
        DelayProvider delayProvider;
        int i = CoroutineSystemProps.LOADED;
        String str = null;
        try {
            str = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        // The main dispatcher serves delays only when the property parses as true. A missing
        // value, an unreadable one or any other value selects the fallback executor.
        if (str == null ? true : !Boolean.parseBoolean(str)) {
            delayProvider = FallbackDelayExecutor.INSTANCE;
        } else {
            WorkerDispatcher workerDispatcher = DispatcherRegistry.DEFAULT;
            HandlerDispatcher handlerDispatcher = MainDispatcherHolder.dispatcher;
            delayProvider = handlerDispatcher;
            HandlerDispatcher immediate = handlerDispatcher.immediate;
            // Also falls back when no main dispatcher is available.
            if (delayProvider == null) {
                delayProvider = FallbackDelayExecutor.INSTANCE;
            }
        }
        MAIN_DISPATCHER = delayProvider;
    }
}
