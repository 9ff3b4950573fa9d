/*
 * Releasable that adds no members of its own.
 */
package unnamed;

public interface Subscription extends Releasable {
}
