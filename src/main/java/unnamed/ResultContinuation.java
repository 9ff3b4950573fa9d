package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps state across a suspension; resuming re-enters StateHolder.execute with this continuation and
 * null arguments.
 */
public final class ResultContinuation extends ContinuationImpl {

    public StateHolder state;

    public Object result;

    public int label;

    public ResultContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // mark the call as a resumption
        this.label |= 0x80000000;
        return StateHolder.execute(null, null, this);
    }
}
