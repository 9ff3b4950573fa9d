package unnamed;

import java.lang.reflect.Field;

import okhttp3.internal.http2.Huffman;

/** HPACK's Huffman code of each byte and its bit length (OkHttp's Huffman tables, private there). */
public final class HuffmanTable {
    public static final int[] codes = (int[]) read("CODES");
    public static final byte[] codeLengths = (byte[]) read("CODE_BIT_COUNTS");

    private static Object read(String name) {
        try {
            Field field = Huffman.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("OkHttp's Huffman table " + name + " is not available", e);
        }
    }

    private HuffmanTable() {
    }
}
