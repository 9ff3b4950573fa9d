/*
 * Keeps the collector, channel and source of FlowSource.collect across a suspension. On resumption
 * it records the result, sets the top bit of label and re-enters collect with a null collector and
 * this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChannelContinuation extends ContinuationImpl {

    public final FlowSource owner;

    public Collector collector;

    public ChannelHandle channel;

    public FlowSource source;

    public Object result;

    public int label;

    public ChannelContinuation(FlowSource flowSource, Continuation continuation) {
        super(continuation);
        this.owner = flowSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // mark the call as a resumption
        this.label |= 0x80000000;
        return this.owner.collect(null, this);
    }
}
