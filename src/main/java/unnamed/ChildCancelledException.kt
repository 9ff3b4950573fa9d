package unnamed

import kotlinx.coroutines.CancellationException

/** Cancels the previous block of a latest-value flow when a newer value arrives (kotlinx's own is internal). */
class ChildCancelledException(message: String) : CancellationException(message)
