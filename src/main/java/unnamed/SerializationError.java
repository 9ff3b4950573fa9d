package unnamed;

import kotlinx.serialization.SerializationException;

/** kotlinx.serialization's SerializationException under the name the copied serializers use. */
public class SerializationError extends SerializationException {
    public SerializationError(String message) {
        super(message);
    }
}
