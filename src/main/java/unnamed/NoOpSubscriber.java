/*
 * Final BaseSubscriber subclass that declares nothing of its own.
 */
package unnamed;

public final class NoOpSubscriber extends BaseSubscriber {
}
