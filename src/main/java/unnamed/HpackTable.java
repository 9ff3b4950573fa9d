/*
 * Copies OkHttp's HPACK static table into HeaderEntry form once, when the class loads, and builds
 * a lookup from each header name to its first position.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Hpack;

/** HPACK's static table and the first index of each of its names (taken from OkHttp's Hpack). */
public final class HpackTable {
    public static final HeaderEntry[] STATIC_TABLE;
    public static final Map<ByteSequence, Integer> NAME_TO_INDEX;

    static {
        Header[] table = Hpack.INSTANCE.getSTATIC_HEADER_TABLE();
        STATIC_TABLE = new HeaderEntry[table.length];
        // The LinkedHashMap keeps names in table order before it is wrapped as unmodifiable.
        Map<ByteSequence, Integer> index = new LinkedHashMap<>();
        for (int i = 0; i < table.length; i++) {
            STATIC_TABLE[i] = new HeaderEntry(new ByteSequence(table[i].name), new ByteSequence(table[i].value));
            // Names repeat in the static table, for example :method with GET and with POST, so
            // only the first, lowest array index is kept.
            if (!index.containsKey(STATIC_TABLE[i].name)) {
                index.put(STATIC_TABLE[i].name, i);
            }
        }
        NAME_TO_INDEX = Collections.unmodifiableMap(index);
    }

    private HpackTable() {
    }
}
