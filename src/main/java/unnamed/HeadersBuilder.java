package unnamed;

import java.util.ArrayList;
import java.util.List;

/** OkHttp's Headers.Builder: names and values alternately. The kind is the id of the merged class. */
public final class HeadersBuilder {
    public final int kind;
    public final List<String> namesAndValues = new ArrayList<>(20);

    public HeadersBuilder(int kind) {
        this.kind = kind;
    }
}
