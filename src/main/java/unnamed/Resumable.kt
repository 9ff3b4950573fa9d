/*
 * Names a coroutine continuation that accepts any result value, null included.
 */
package unnamed

import kotlin.coroutines.Continuation

typealias Resumable = Continuation<Any?>
