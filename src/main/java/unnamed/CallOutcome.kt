package unnamed

/** The state of a store's data. */
abstract class CallOutcome
