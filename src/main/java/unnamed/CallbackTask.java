package unnamed;

/**
 * A step run inside EventStore's critical section, chosen by kind. Kind 17 (WorkInitializer's
 * ensureContextsScheduled): schedules a first upload attempt of each context with stored events.
 */
public final class CallbackTask {
    public final int kind;
    public final Object payload;

    public CallbackTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public Object execute() {
        EventUploader uploader = (EventUploader) payload;
        for (EventKey key : ((EventStore) uploader.eventStore).loadActiveContexts()) {
            uploader.scheduler.schedule(key.toTransportContext(), 1);
        }
        return null;
    }
}
