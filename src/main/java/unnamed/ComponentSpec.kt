package unnamed

/** A Firebase component as the restricted container (QuaberexBridge kind 9) reads it. */
typealias ComponentSpec = com.google.firebase.components.Component<*>
