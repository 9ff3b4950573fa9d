/*
 * Wraps a kotlinx.serialization serializer so that it accepts null in both directions. A not-null
 * mark decides whether to delegate to the wrapped serializer or to produce null. The descriptor is
 * built once from the wrapped serializer's descriptor. Equality and hashing depend only on the
 * wrapped serializer.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.SerialDescriptorForNullable;

public final class NullableSerializer implements KSerializer {
   public final KSerializer serializer;
   public final SerialDescriptorForNullable descriptor;

   public NullableSerializer(KSerializer serializer) {
      this.serializer = serializer;
      // Built eagerly, so the wrapped descriptor is read once at construction and getDescriptor
      // returns this same instance each time.
      this.descriptor = new SerialDescriptorForNullable(serializer.getDescriptor());
   }

   @Override
   public Object deserialize(Decoder decoder) {
      Object value;
      // The null marker is read first, and the wrapped serializer consumes input only when the
      // marker reports a value.
      if (decoder.decodeNotNullMark()) {
         value = decoder.decodeSerializableValue(this.serializer);
      } else {
         value = null;
      }

      return value;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         boolean equal = false;
         if (other == null) {
            return false;
         } else if (this.getClass() != other.getClass()) {
            return false;
         } else {
            boolean sameSerializer;
            // Two wrappers are equal exactly when their wrapped serializers are equal, which keeps
            // equals consistent with hashCode below.
            if (Intrinsics.areEqual(this.serializer, ((NullableSerializer) other).serializer)) {
               sameSerializer = true;
            } else {
               sameSerializer = false;
            }

            if (sameSerializer) {
               equal = true;
            }

            return equal;
         }
      }
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return this.descriptor;
   }

   @Override
   public int hashCode() {
      return this.serializer.hashCode();
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      // Null is written with encodeNull, the counterpart of the not-null mark that deserialize
      // checks.
      if (value != null) {
         encoder.encodeSerializableValue(this.serializer, value);
      } else {
         encoder.encodeNull();
      }
   }
}
