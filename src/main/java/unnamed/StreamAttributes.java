package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes of a data stream, in the order they were sent. */
public final class StreamAttributes extends LinkedHashMap<String, String> {
    public StreamAttributes(Map<String, String> attributes) {
        super(attributes);
    }
}
