package unnamed;

import kotlinx.serialization.encoding.Decoder;

/**
 * Combines Decoder and CompositeReader, so one object can serve both roles.
 */
public interface JsonAwareDecoder extends Decoder, CompositeReader {
    kotlinx.serialization.json.b asJsonDecoder();
}
