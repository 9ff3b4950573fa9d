/*
 * The peer connection factory node; it passes kind 0 and seven dependencies to WiringNode.
 */
package unnamed;

/** The peer connection factory node of the graph. */
public final class CombinedFactory extends WiringNode {
    public CombinedFactory(ValueProvider init, ValueProvider audioDeviceModule, ChainFactory encoders, ChainFactory decoders, DefaultOptionsFactory options, ValueProvider closeables, IndexedFactory audioProcessing) {
        // The dependencies are passed in the constructor's order.
        super(0, init, audioDeviceModule, encoders, decoders, options, closeables, audioProcessing);
    }
}
