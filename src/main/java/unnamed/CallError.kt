package unnamed

/** core-telecom's failed add-call result: the Telecom error [code]. */
class CallError(val code: Int)
