/*
 * Hands the given WrapperSource to BaseWrapper's constructor and adds nothing more.
 */
package unnamed;

public final class DelegatingWrapper extends BaseWrapper {
   public DelegatingWrapper(WrapperSource wrapper) {
      super(wrapper);
   }
}
