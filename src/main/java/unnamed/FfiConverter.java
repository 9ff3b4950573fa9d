package unnamed;

import java.nio.ByteBuffer;

/** Reads one value of a type from the bytes of a Rust buffer (uniffi's FfiConverter.read). */
public interface FfiConverter<T> {
    T read(ByteBuffer buffer);
}
