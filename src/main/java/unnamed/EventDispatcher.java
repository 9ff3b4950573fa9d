package unnamed;

import io.livekit.android.events.BroadcastEventBus;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/** A participant's event bus: events posted here reach the collectors of its flow. */
public final class EventDispatcher {
    public final BroadcastEventBus<Object> bus = new BroadcastEventBus<>();

    /** Emits event to the bus from a coroutine in scope. */
    public Job post(Object event, CoroutineScope scope) {
        return bus.postEvent(event, scope);
    }
}
