package unnamed;

public interface SessionFactory {

    /**
     * Called with the request chain; returns the resulting HttpResponse.
     */
    HttpResponse createSession(RequestChain chain);
}
