package unnamed;

import android.os.Bundle;

import java.io.IOException;

/**
 * A request to Play services over MessengerIpcClient: its id, message code, data and kind (1: the
 * answer's "data" Bundle is the result; 0: one-way, an "ack" completes it with null).
 */
public final class IpcRequest {
    public final int id;
    public final int what;
    public final Bundle data;
    public final int kind;
    public final TaskCompletion completion = new TaskCompletion();

    public IpcRequest(int id, int what, Bundle data, int kind) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.kind = kind;
    }

    public boolean oneWay() {
        return kind == 0;
    }

    public void handleResponse(Bundle response) {
        if (response.getBoolean("unsupported", false)) {
            fail(new IOException("Not supported by GmsCore"));
        } else if (oneWay()) {
            if (response.getBoolean("ack", false)) {
                completion.setResult(null);
            } else {
                fail(new IOException("Invalid response to one way request"));
            }
        } else {
            Bundle result = response.getBundle("data");
            completion.setResult(result == null ? Bundle.EMPTY : result);
        }
    }

    public void fail(Exception e) {
        completion.setException(e);
    }

    @Override
    public String toString() {
        return "Request { what=" + what + " id=" + id + " oneWay=" + oneWay() + "}";
    }
}
