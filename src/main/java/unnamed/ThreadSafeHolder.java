/*
 * Holds a name, its own lock object and a volatile cachedValue that starts as null, so a value
 * written by one thread is visible to others.
 */
package unnamed;

public final class ThreadSafeHolder {
    public volatile CacheEntry cachedValue;

    public final String name;

    public final Object lock;
    
    public ThreadSafeHolder(String str, HolderOptions optionsMap, DelayFunction onLeaveCompletionDelayFunction, HolderExecutor executor) {
        this.name = str;
        this.lock = new Object();
    }
}
