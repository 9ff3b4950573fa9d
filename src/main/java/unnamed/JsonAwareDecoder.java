/*
 * Decoder that is also a CompositeDecoder and exposes the Json instance it works with.
 */
package unnamed;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.CompositeDecoder;

public interface JsonAwareDecoder extends Decoder, CompositeDecoder {
    kotlinx.serialization.json.Json asJsonDecoder();
}
