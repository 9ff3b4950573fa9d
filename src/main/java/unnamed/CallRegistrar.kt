package unnamed

/** The call controller, as QuaberexBridge names it (the call push registration and the API client). */
typealias CallRegistrar = CallController
