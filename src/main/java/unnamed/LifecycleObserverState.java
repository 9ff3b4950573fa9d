package unnamed;

/** androidx ProcessLifecycleOwner: started and resumed activity counts and the late events sent. */
public final class LifecycleObserverState {
    public final LifecycleEventDispatcher registry;
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent = true;
    public boolean stopSent = true;

    public LifecycleObserverState(LifecycleEventDispatcher registry) {
        this.registry = registry;
    }
}
