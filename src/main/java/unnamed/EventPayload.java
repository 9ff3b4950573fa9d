package unnamed;

import com.google.android.datatransport.runtime.EventInternal;

/** A stored event's content (datatransport's EventInternal, which it wraps). */
public final class EventPayload {
    public final EventInternal event;

    public EventPayload(EventInternal event) {
        this.event = event;
    }

    public EventPayloadBuilder toBuilder() {
        return new EventPayloadBuilder(event.toBuilder());
    }
}
