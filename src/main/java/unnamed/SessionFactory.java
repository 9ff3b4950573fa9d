/*
 * Single-method contract that produces an OkHttp Response from an interceptor chain.
 */
package unnamed;

import okhttp3.Interceptor;
import okhttp3.Response;

public interface SessionFactory {

    Response createSession(Interceptor.Chain chain);
}
