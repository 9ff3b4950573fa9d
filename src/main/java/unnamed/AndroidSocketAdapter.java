/*
 * Adapts an SSLSocket to the android.net.ssl.SSLSockets helpers. configureTls turns on session
 * tickets and installs the ALPN list built by PlatformSupport.alpnProtocolNames, and
 * getSelectedProtocol reads back what the handshake negotiated. isSupportedSocket and isAvailable
 * report whether this path applies to a socket and to the platform.
 */
package unnamed;

import android.net.ssl.SSLSockets;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketAdapter implements TlsSocketAdapter {
    @Override
    public final String getSelectedProtocol(SSLSocket sSLSocket) {
        String applicationProtocol = sSLSocket.getApplicationProtocol();
        // getApplicationProtocol can give either null or an empty string when nothing was chosen;
        // both come back as null.
        if (applicationProtocol != null && !applicationProtocol.equals("")) {
            return applicationProtocol;
        }
        return null;
    }

    @Override
    public final boolean isSupportedSocket(SSLSocket sSLSocket) {
        return SSLSockets.isSupportedSocket(sSLSocket);
    }

    @Override
    public final boolean isAvailable() {
        TlsPlatform platform = TlsPlatform.INSTANCE;
        return PlatformSupport.isSupported();
    }

    @Override
    public final void configureTls(SSLSocket sSLSocket, String str, List list) throws IOException {
        try {
            SSLSockets.setUseSessionTickets(sSLSocket, true);
            SSLParameters sSLParameters = sSLSocket.getSSLParameters();
            TlsPlatform platform = TlsPlatform.INSTANCE;
            sSLParameters.setApplicationProtocols((String[]) PlatformSupport.alpnProtocolNames(list).toArray(new String[0]));
            // The parameters object is edited and then passed back, because changes to it take
            // effect only through setSSLParameters.
            sSLSocket.setSSLParameters(sSLParameters);
        } catch (IllegalArgumentException e) {
            throw new IOException("Android internal error", e);
        }
    }
}
