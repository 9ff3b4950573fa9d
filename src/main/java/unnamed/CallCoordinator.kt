package unnamed

/** The call controller, as TrackStateCollector names it. */
typealias CallCoordinator = CallController
