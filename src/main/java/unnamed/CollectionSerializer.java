/*
 * Base deserializer for collection types. Subclasses supply a mutable builder, read one element
 * into it and turn the builder into the result. decodeAccumulating reads element indices until the
 * decoder reports the end.
 */
package unnamed;

import java.util.Iterator;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.CompositeDecoder;

public abstract class CollectionSerializer implements KSerializer {
    public abstract int builderSize(Object obj);

    public abstract int collectionSize(Object obj);

    public abstract Object createBuilder();

    public abstract Object buildResult(Object obj);

    public abstract Iterator iterator(Object obj);

    public abstract void readElement(CompositeDecoder reader, int i, Object obj);

    @Override
    public Object deserialize(Decoder decoder) {
        return decodeAccumulating(decoder);
    }

    public final Object decodeAccumulating(Decoder decoder) {
        Object builder = createBuilder();
        // Element indices are offset by the builder's starting size, so new elements land after
        // any it already holds; for a fresh builder of size 0, index 2 stays 2.
        int size = builderSize(builder);
        CompositeDecoder reader = decoder.beginStructure(getDescriptor());
        while (true) {
            int index = reader.decodeElementIndex(getDescriptor());
            // -1 is CompositeDecoder.DECODE_DONE, and the structure is closed before the result is
            // built.
            if (index == -1) {
                reader.endStructure(getDescriptor());
                return buildResult(builder);
            }
            readElement(reader, index + size, builder);
        }
    }

    public abstract Object toBuilder(Object obj);
}
