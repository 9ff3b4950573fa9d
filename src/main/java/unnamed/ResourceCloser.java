package unnamed;

import java.io.Closeable;

public final class ResourceCloser implements Closeable {

    public final ManagedResource resource;

    public ResourceCloser(ManagedResource resource) {
        this.resource = resource;
    }

    @Override
    public final void close() {
        // Every close builds new release and indexed actions for the same resource and hands both
        // to ResourceTasks.run.
        ManagedResource managedResource = this.resource;
        ReleaseAction releaseAction = new ReleaseAction(managedResource);
        IndexedAction indexedAction = new IndexedAction(8, managedResource);
        ResourceTasks.run(releaseAction, indexedAction);
    }
}
