package unnamed;

import java.net.Socket;

import okhttp3.internal.Util;

/** OkHttp's Util helpers. */
public final class HttpUtils {
    public static void closeQuietly(Socket socket) {
        Util.closeQuietly(socket);
    }

    /** Authorization, Cookie, Proxy-Authorization and Set-Cookie (any case). */
    public static boolean isSensitiveHeader(String name) {
        return Util.isSensitiveHeader(name);
    }

    private HttpUtils() {
    }
}
