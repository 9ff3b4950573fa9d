package unnamed;

import java.nio.charset.CharacterCodingException;

/**
 * Besides CharacterCodingException, implementations may throw aq, which callers must handle.
 */
public interface MessageSerializer {

    /**
     * Serializes the message to a byte array.
     *
     * @param message the message to serialize
     * @return the serialized bytes
     * @throws CharacterCodingException if string encoding fails
     */
     byte[] serialize(mu message, String propertyPath) throws CharacterCodingException, aq;
}
