/*
 * Binds once to the registration service on first use and holds requests in a queue until the
 * binder arrives, then sends each as a Message whose arg1 is the request id. Answers come back on
 * the main looper and are matched to pending requests by that id. Binding and each sent request
 * get their own 30-second timeout on the client's executor. Any failure unbinds, moves to a final
 * state and fails every queued and pending request with one IOException. Shared state is guarded
 * by this object's lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

/**
 * MessengerIpcClient's connection to Play services' registration service: queues requests while it
 * binds, sends them once bound and hands each answer to its request. Once unbinding or unbound it
 * takes no more requests (the client then starts a new one).
 */
public final class ServiceConnectionQueue implements ServiceConnection {
    /**
     * States only move forward: IDLE, then CONNECTING, then CONNECTED, then DISCONNECTING once
     * idle, or UNBOUND from any failure.
     */
    private static final int IDLE = 0, CONNECTING = 1, CONNECTED = 2, DISCONNECTING = 3, UNBOUND = 4;

    private final MessengerIpcClient client;
    /**
     * Every outgoing message carries this as replyTo, so each answer is handled on the main thread
     * by onReply.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
    private final ArrayDeque<IpcRequest> queued = new ArrayDeque<>();
    /**
     * Sent requests, keyed by id, wait here until their answer, their timeout or a failure removes
     * them.
     */
    private final SparseArray<IpcRequest> pending = new SparseArray<>();
    private int state = IDLE;
    private Messenger messenger;

    public ServiceConnectionQueue(MessengerIpcClient client) {
        this.client = client;
    }

    public synchronized boolean tryEnqueue(IpcRequest request) {
        switch (state) {
            case IDLE:
                queued.add(request);
                state = CONNECTING;
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
                // Flag 1 is BIND_AUTO_CREATE. If binding is refused, fail fails the request just
                // queued, yet true is still returned because the request was accepted.
                if (!client.context.bindService(intent, this, 1)) {
                    fail("Unable to bind to service");
                } else {
                    client.executor.schedule(() -> timeoutConnecting(), 30, TimeUnit.SECONDS);
                }
                return true;
            case CONNECTING:
                queued.add(request);
                return true;
            case CONNECTED:
                queued.add(request);
                // The messenger already exists, so the new request goes out at once.
                sendQueued();
                return true;
            default:
                return false;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            fail("Null service connection");
            return;
        }
        messenger = new Messenger(service);
        state = CONNECTED;
        sendQueued();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        fail("Service disconnected");
    }

    private void sendQueued() {
        // The state is checked on each pass because a RemoteException calls fail, which sets
        // UNBOUND and empties the queue, ending the loop.
        while (state == CONNECTED && !queued.isEmpty()) {
            IpcRequest request = queued.poll();
            // The request is registered before sending so that a fast reply finds it.
            pending.put(request.id, request);
            client.executor.schedule(() -> timeoutRequest(request.id), 30, TimeUnit.SECONDS);
            Message message = Message.obtain();
            message.what = request.what;
            message.arg1 = request.id;
            message.replyTo = replyTo;
            Bundle data = new Bundle();
            data.putBoolean("oneWay", request.oneWay());
            data.putString("pkg", client.context.getPackageName());
            data.putBundle("data", request.data);
            message.setData(data);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                fail(e.getMessage());
            }
        }
    }

    /**
     * An id that is no longer pending, because it already timed out or failed, is ignored.
     */
    private boolean onReply(Message message) {
        IpcRequest request;
        synchronized (this) {
            request = pending.get(message.arg1);
            if (request == null) {
                return true;
            }
            pending.remove(message.arg1);
            unbindIfIdle();
        }
        // handleResponse runs outside the lock, so the request's own handling never holds this
        // object.
        request.handleResponse(message.getData());
        return true;
    }

    private synchronized void timeoutConnecting() {
        if (state == CONNECTING) {
            fail("Timed out while binding");
        }
    }

    private synchronized void timeoutRequest(int id) {
        IpcRequest request = pending.get(id);
        if (request != null) {
            pending.remove(id);
            request.fail(new IOException("Timed out waiting for response"));
            // The timed-out request may have been the last one outstanding, so this can trigger
            // unbinding.
            unbindIfIdle();
        }
    }

    /**
     * Unbinds only from CONNECTED with nothing queued or pending; after that tryEnqueue refuses
     * new requests.
     */
    private void unbindIfIdle() {
        if (state == CONNECTED && queued.isEmpty() && pending.size() == 0) {
            state = DISCONNECTING;
            client.context.unbindService(this);
        }
    }

    private void fail(String message) {
        // In DISCONNECTING the service is already unbound, so only a live or pending binding is
        // released here.
        if (state == CONNECTING || state == CONNECTED) {
            client.context.unbindService(this);
        }
        state = UNBOUND;
        IOException e = new IOException(message);
        while (!queued.isEmpty()) {
            queued.poll().fail(e);
        }
        // pending is cleared only after the loop, because it is walked by index.
        for (int i = 0; i < pending.size(); i++) {
            pending.valueAt(i).fail(e);
        }
        pending.clear();
    }
}
