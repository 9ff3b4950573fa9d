/*
 * ValueProvider whose get returns null every time it is called.
 */
package unnamed;

public final class NullSupplier implements ValueProvider {
   @Override
   public final Object get() {
      return null;
   }
}
