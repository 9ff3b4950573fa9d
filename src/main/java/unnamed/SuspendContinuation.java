package unnamed;

public final class SuspendContinuation extends Continuation2 {
    public SuspendingRunner owner;
    public Object result;
    public int label;
    public final SuspendingRunner source;

    public SuspendContinuation(SuspendingRunner runner, Continuation2 continuation2) {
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
