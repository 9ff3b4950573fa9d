/*
 * Shared client that queues IPC requests for a service connection and returns a Task for each
 * reply Bundle. sendRequest offers a request to the current ServiceConnectionQueue. If that queue
 * refuses it, the queue is replaced by a new one holding the request.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient {
    public static MessengerIpcClient instance;
    public final ScheduledExecutorService executor;
    public ServiceConnectionQueue queue = new ServiceConnectionQueue(this);
    public int nextMessageId = 1;
    public final Context context;

    public MessengerIpcClient(Context context, ScheduledExecutorService scheduledExecutorService) {
        this.executor = scheduledExecutorService;
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily builds the single instance; the context matters only on the first call.
     */
    public static synchronized MessengerIpcClient getInstance(Context context) {
        MessengerIpcClient messengerIpcClient = instance;
        if (messengerIpcClient == null) {
            // One named worker thread; the unconfigurable wrapper stops callers from casting back
            // to the pool and reconfiguring it.
            messengerIpcClient = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
            instance = messengerIpcClient;
        }
        return messengerIpcClient;
    }

    public final synchronized Task<Bundle> sendRequest(IpcRequest request) {
        // Level 3 is Log.DEBUG, so the request string is built only when debug logging is on for
        // this tag.
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Queueing ".concat(request.toString()));
        }
        if (!this.queue.tryEnqueue(request)) {
            ServiceConnectionQueue connectionQueue = new ServiceConnectionQueue(this);
            this.queue = connectionQueue;
            connectionQueue.tryEnqueue(request);
        }
        return request.completion.task;
    }
}
