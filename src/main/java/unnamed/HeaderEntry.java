package unnamed;

import okhttp3.internal.http2.Header;

/** An HTTP/2 header (OkHttp's http2 Header): name, value and its HPACK size (32 + both lengths). */
public final class HeaderEntry {
    public static final ByteSequence PSEUDO_PREFIX = new ByteSequence(Header.PSEUDO_PREFIX);
    public static final ByteSequence AUTHORITY = new ByteSequence(Header.TARGET_AUTHORITY);

    public final ByteSequence name;
    public final ByteSequence value;
    public final int size;

    public HeaderEntry(ByteSequence name, ByteSequence value) {
        this.name = name;
        this.value = value;
        this.size = 32 + name.size() + value.size();
    }
}
