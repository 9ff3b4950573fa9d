/*
 * The local participant's factory node; it hands its dependencies to WiringNode with kind 0.
 */
package unnamed;

/** The local participant's factory node of the graph. */
public final class ClientAssembly extends WiringNode {
    public ClientAssembly(DelegateProvider room, ValueProvider peerConnections, InstanceHolder context, ValueProvider eglBase, InstanceHolder plain, DelegateProvider services, InstanceHolder serviceFactory, ValueProvider scope, SingleSourceFactory single, LinkedFactory serviceHandle, ValueProvider secondaryState, ValueProvider primaryRoomService, ValueProvider secondaryRoomService) {
        // The thirteen dependencies go to WiringNode in the constructor's order, so reordering the
        // parameters changes which input each position holds.
        super(0, room, peerConnections, context, eglBase, plain, services, serviceFactory, scope, single, serviceHandle, secondaryState, primaryRoomService, secondaryRoomService);
    }
}
