package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * One run of a transformLatest transform for one value, emitting to the downstream collector
 * (TrackStateCollector's other kinds launch it and cancel it when the next value comes).
 */
class LatestValueBlock(
    private val transform: ChannelFlowTransformLatest<*, *>,
    private val collector: FlowCollector<*>,
    private val value: Any?,
    private val completion: Resumable?,
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        (transform as ChannelFlowTransformLatest<Any?, Any?>).invoke(collector as FlowCollector<Any?>, value)
    }
}
