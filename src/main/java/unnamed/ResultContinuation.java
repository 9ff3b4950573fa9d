package unnamed;

/**
 * Keeps state across a suspension; resuming re-enters Empty.execute with this continuation and
 * null arguments.
 */
public final class ResultContinuation extends Continuation2 {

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
        return Empty.execute(null, null, this);
    }
}
