package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

/** datatransport's WorkInitializer: schedules the upload of every context with stored events. */
public final class EventUploader {
    public final Object eventStore;
    public final WorkScheduler scheduler;

    public EventUploader(EventStore eventStore, WorkScheduler scheduler) {
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }
}
