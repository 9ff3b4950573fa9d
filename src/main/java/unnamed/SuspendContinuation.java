/*
 * Resumption state for a SuspendingRunner.runBlock call: it stores the result delivered on resume
 * and calls runBlock again with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public SuspendingRunner owner;
    public Object result;
    public int label;
    public final SuspendingRunner source;

    public SuspendContinuation(SuspendingRunner runner, ContinuationImpl continuation) {
        super(continuation);
        this.source = runner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label flags this call as a resumption, following the usual
        // Kotlin continuation convention.
        this.label |= Integer.MIN_VALUE;
        return this.source.runBlock(null, this);
    }
}
