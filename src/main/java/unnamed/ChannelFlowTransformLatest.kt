package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** The transform of a transformLatest flow, run again for each latest value. */
typealias ChannelFlowTransformLatest<T, R> = suspend FlowCollector<R>.(T) -> Unit
