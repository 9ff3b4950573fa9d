package unnamed;

import java.lang.ref.Reference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** A pooled connection (OkHttp's RealConnection): its socket, the calls using it and when it went idle. */
public final class PooledConnection {
    public final Socket socket;
    public final List<Reference<?>> calls = new ArrayList<>();
    public boolean noNewExchanges;
    public long idleAtNs = Long.MAX_VALUE;

    public PooledConnection(Socket socket) {
        this.socket = socket;
    }
}
