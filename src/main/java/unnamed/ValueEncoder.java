package unnamed;

import java.io.IOException;

/** firebase-encoders' ObjectEncoder: writes a value's fields into an EncoderContext. */
public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
