package unnamed

import kotlinx.coroutines.CompletableDeferred

/** A result completed by another party: core-telecom's add-call result, or its session-blocking signal. */
typealias PendingResult = CompletableDeferred<Any?>
