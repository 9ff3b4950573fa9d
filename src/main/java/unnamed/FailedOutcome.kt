package unnamed

/** Reading failed with cause at the given version. */
class FailedOutcome(@JvmField val cause: Throwable, @JvmField val version: Int) : CallOutcome()
