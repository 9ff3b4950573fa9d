package unnamed

/** Data read: the value, its hash and the version it was read at. */
class RunnerResult(@JvmField val value: Any?, @JvmField val hashCode: Int, @JvmField val version: Int) : CallOutcome()
