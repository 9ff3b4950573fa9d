package unnamed;

import android.os.Build;

import java.util.List;

import okhttp3.internal.platform.Platform;

/** OkHttp's platform checks for Android 10's TLS sockets. */
public final class PlatformSupport {
    /** Android 10 (API 29) and later. */
    public static boolean isSupported() {
        return Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The protocols' ALPN names, HTTP/1.0 left out. */
    public static List<String> alpnProtocolNames(List protocols) {
        return Platform.Companion.alpnProtocolNames(protocols);
    }

    private PlatformSupport() {
    }
}
