package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/** OkHttp's SocketAdapter: TLS extensions of a platform's sockets. */
public interface TlsSocketAdapter {
    boolean isAvailable();

    boolean isSupportedSocket(SSLSocket socket);

    String getSelectedProtocol(SSLSocket socket);

    void configureTls(SSLSocket socket, String hostname, List protocols) throws IOException;
}
