package unnamed;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/** OkHttp's RealConnectionPool: the connections, their keep-alive and the queue of its cleanup task. */
public final class PooledConnections {
    public final Object connections = new ConcurrentLinkedQueue<PooledConnection>();
    public final long keepAliveNs;
    public final Object cleanupQueue;

    public PooledConnections(long keepAliveNs, TaskQueueHandle cleanupQueue) {
        this.keepAliveNs = keepAliveNs;
        this.cleanupQueue = cleanupQueue;
    }

    /**
     * Drops the calls that were released without being closed (leaked) and answers how many are
     * left; a connection left without calls is idle since keep-alive ago. Call under its lock.
     */
    public int pruneAndCount(PooledConnection connection, long now) {
        Iterator<Reference<?>> iterator = connection.calls.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
                connection.noNewExchanges = true;
                if (connection.calls.isEmpty()) {
                    connection.idleAtNs = now - keepAliveNs;
                    return 0;
                }
            }
        }
        return connection.calls.size();
    }
}
