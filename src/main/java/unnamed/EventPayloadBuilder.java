/*
 * Wraps datatransport's EventInternal.Builder so that metadata can be added in a chain and the
 * built event comes back wrapped as an EventPayload.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;

/** datatransport's EventInternal.Builder. */
public final class EventPayloadBuilder {
    public final EventInternal.Builder builder;

    public EventPayloadBuilder(EventInternal.Builder builder) {
        this.builder = builder;
    }

    public EventPayloadBuilder addMetadata(String name, String value) {
        builder.addMetadata(name, value);
        return this;
    }

    public EventPayload build() {
        return new EventPayload(builder.build());
    }
}
