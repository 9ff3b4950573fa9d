/*
 * Runs one job chosen by kind when runOnce is called, and returns a nanosecond delay. Kind 0 sends
 * a ping on an HTTP/2 session. Kind 1 makes one cleanup pass over a pool of connections. Any other
 * kind calls a ClickAction. The ping and click kinds always return -1. The cleanup kind returns 0
 * after it evicts or skips an eviction, the time left until the oldest idle connection reaches
 * keep-alive, the full keep-alive when only in-use connections remain, or -1 when the pool has no
 * connections.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ConnectionCleanupTask extends SocketTaskBase {
    public final int kind;
    public final Object target;

    /**
     * The payload must match the kind, because runOnce casts target to Http2Session for 0,
     * PooledConnections for 1 and ClickAction otherwise.
     */
    public ConnectionCleanupTask(int i, Object obj, String str) {
        super(str, true);
        this.kind = i;
        this.target = obj;
    }

    /**
     * Fixes the kind at 1, so this task always runs the cleanup pass on the given pool.
     */
    public ConnectionCleanupTask(PooledConnections cleaner, String str) {
        super(str, true);
        this.kind = 1;
        this.target = cleaner;
    }

    @Override
    public final long runOnce() {
        switch (this.kind) {
            case 0: {
                Http2Session session = (Http2Session) this.target;
                session.getClass();
                try {
                    // Lets the IOException below be caught even though the call does not declare it.
                    if (false) {
                        throw (IOException) null;
                    }
                    session.writer.ping(2, 0, false);
                    return -1L;
                } catch (IOException e) {
                    // If writing the ping throws, the whole session is failed, and the task still
                    // returns -1.
                    session.failConnection(2, 2, e);
                    return -1L;
                }
            }
            case 1: {
                PooledConnections cleaner = (PooledConnections) this.target;
                long now = System.nanoTime();
                int idleConnectionCount = 0;
                int inUseConnectionCount = 0;
                long maxIdleDurationNs = Long.MIN_VALUE;
                PooledConnection longestIdleConnection = null;
                Iterator iterator = ((ConcurrentLinkedQueue) cleaner.connections).iterator();
                while (iterator.hasNext()) {
                    PooledConnection connection = (PooledConnection) iterator.next();
                    connection.getClass();
                    // Each connection is locked while pruneAndCount runs. A positive count marks
                    // it in use. Otherwise it counts as idle and becomes the candidate if it has
                    // been idle longest.
                    synchronized (connection) {
                        if (cleaner.pruneAndCount(connection, now) > 0) {
                            inUseConnectionCount++;
                        } else {
                            idleConnectionCount++;
                            long idleNs = now - connection.idleAtNs;
                            if (idleNs > maxIdleDurationNs) {
                                longestIdleConnection = connection;
                                maxIdleDurationNs = idleNs;
                            }
                        }
                    }
                }
                long defaultKeepAliveNs = cleaner.keepAliveNs;
                long delayNs = -1L;
                // Eviction happens only when the oldest idle time reaches keep-alive or more than
                // 5 connections are idle. For example, with keep-alive 300 s, two idle connections
                // and the oldest idle for 120 s, the pass returns 180 s.
                if (maxIdleDurationNs < defaultKeepAliveNs && idleConnectionCount <= 5) {
                    if (idleConnectionCount > 0) {
                        delayNs = defaultKeepAliveNs - maxIdleDurationNs;
                    } else if (inUseConnectionCount > 0) {
                        delayNs = defaultKeepAliveNs;
                    }
                } else {
                    // This branch is reached only with at least one idle connection, because with
                    // none the maximum stays Long.MIN_VALUE and idle count 0, so
                    // longestIdleConnection is set here for any keep-alive above Long.MIN_VALUE.
                    longestIdleConnection.getClass();
                    synchronized (longestIdleConnection) {
                        boolean noCalls = longestIdleConnection.calls.isEmpty();
                        delayNs = 0L;
                        // The connection is checked again under its lock. If it gained calls, or
                        // its idleAtNs moved since the scan so the sum no longer equals now, it is
                        // kept, and 0 asks for an immediate rescan.
                        if (!noCalls) {
                            return delayNs;
                        }
                        if ((longestIdleConnection.idleAtNs + maxIdleDurationNs) != now) {
                            return delayNs;
                        }
                        // Blocks new exchanges and removes the connection from the pool while
                        // still holding its lock. The socket is closed after the lock is released.
                        longestIdleConnection.noNewExchanges = true;
                        ((ConcurrentLinkedQueue) cleaner.connections).remove(longestIdleConnection);
                    }
                    Socket socket = longestIdleConnection.socket;
                    socket.getClass();
                    HttpUtils.closeQuietly(socket);
                    // Once the pool is empty, every pending cleanup task is cancelled.
                    if (((ConcurrentLinkedQueue) cleaner.connections).isEmpty()) {
                        ((TaskQueueHandle) cleaner.cleanupQueue).cancelAll();
                    }
                }
                return delayNs;
            }
            default:
                ((ClickAction) this.target).call();
                return -1L;
        }
    }
}
