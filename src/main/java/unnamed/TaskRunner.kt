package unnamed

import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.time.Clock
import java.util.concurrent.Executor

/**
 * The datatransport runner that QuaberexBridge kind 2 provides: its executor, backend registry,
 * lazy dependency and wall and uptime clocks. Nothing in the project calls it.
 */
class TaskRunner(
    private val executor: Executor,
    private val registry: BackendRegistry,
    private val lazyInstance: dagger.Lazy<Any?>,
    private val clock: Clock,
    private val uptimeClock: Clock,
)
