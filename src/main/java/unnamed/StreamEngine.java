package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.CoroutineScope;

/** Incoming data streams of a room: the handlers registered per topic, run in scope. */
public final class StreamEngine {
    public final Map<String, StreamHandler> textStreamHandlers = new ConcurrentHashMap<>();
    public final Map<String, StreamHandler> byteStreamHandlers = new ConcurrentHashMap<>();
    public final CoroutineScope scope;

    public StreamEngine(CoroutineScope scope) {
        this.scope = scope;
    }
}
