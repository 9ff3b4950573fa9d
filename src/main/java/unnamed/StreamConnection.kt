package unnamed

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

/** The engine's data stream connection: its reader job, the stream registry and the handle of its channel listener. */
class StreamConnection {
    @JvmField var job: Job? = null
    @JvmField val registry = StreamRegistry()
    @JvmField var handle: DisposableHandle? = null
}
