/*
 * A Field holding a timestamp, an optional tag and a MetricValue, encoded as one string and cloned
 * together with its content.
 */
package unnamed;

public final class StampedText extends Field {
   public long timestamp;
   public MetricValue content;
   public String tag;

   @Override
   public final String encode() {
      // The tag follows the space with no separator, so timestamp 42, tag "a" and content "x"
      // encode as "42 ax", or "42 x" without a tag.
      String text = Long.toString(this.timestamp) + " ";
      if (this.tag != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(text);
         builder.append(this.tag);
         text = builder.toString();
      }

      // Content must be non-null here, because it is dereferenced unconditionally.
      text = text.concat(this.content.encode());
      return text;
   }

   @Override
   public final Object clone() {
      StampedText clone = (StampedText)super.clone();
      Field original = this.content;
      // Content is replaced with its own clone when present; when it is null, it stays as
      // super.clone set it.
      if (original != null) {
         clone.content = (MetricValue)original.clone();
      }

      return clone;
   }
}
