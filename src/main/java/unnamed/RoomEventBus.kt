package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/** The library copy's room event bus: events are emitted to [events] from the given scope. */
class RoomEventBus {
    private val flow = MutableSharedFlow<Any>()
    val events: SharedFlow<Any> get() = flow

    fun postAsync(event: Any, scope: CoroutineScope): PostedEvent = PostedEvent(scope.launch { flow.emit(event) })
}
