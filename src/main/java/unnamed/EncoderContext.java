package unnamed;

import java.io.IOException;

/** firebase-encoders' ObjectEncoderContext: receives a field's value. */
public interface EncoderContext {
    EncoderContext add(FieldKey field, Object value) throws IOException;
}
