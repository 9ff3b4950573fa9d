/*
 * Keeps the task, entry, key, start time and value of SuspendTask.run across a suspension. On
 * resumption it records the result, sets label's top bit and re-enters run with null arguments and
 * this continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {

    public final SuspendTask owner;

    public SuspendTask task;

    public TaskEntry entry;

    public String key;

    public long startTime;

    public String value;

    public Object result;

    public int label;

    public FlowContinuation(SuspendTask suspendTask, ContinuationImpl continuation) {
        super(continuation);
        this.owner = suspendTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // mark the call as a resumption
        this.label |= 0x80000000;
        return this.owner.run(null, null, this);
    }
}
