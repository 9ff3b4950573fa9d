package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend blocks of the engine copies, picked by [kind]: 4 closes the transport given as [target].
 */
class ScopedTask(
    private val target: Any?,
    private val completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Kind 4, the only one built, closes the transport.
        (target as PeerTransport).close()
        return Unit
    }
}
