package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public BlockRunner owner;
    public Object result;
    public int label;
    public final BlockRunner source;

    public SuspendContinuation(BlockRunner runner, Continuation continuation2) {
        super(continuation2);
        this.source = runner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumed call, so runBlock carries on from label rather than
        // starting over.
        this.label |= Integer.MIN_VALUE;
        return this.source.runBlock(null, this);
    }
}
