package unnamed;

import java.io.IOException;

/** One request/response exchange (OkHttp's Exchange): completing its body ends it. */
public interface StreamExchange {
    void complete(boolean requestDone, boolean responseDone, IOException e);
}
