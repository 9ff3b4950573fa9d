package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Small (Throwable?) -> Unit actions merged into one class, told apart by kind: 11 cancels the
 * signalling socket of a SignalSocketListener (a cancellation handler); 8 is ResourceCloser's.
 */
public final class IndexedAction implements Function1<Throwable, Unit> {
    public final int kind;

    public final Object target;

    public IndexedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke(Throwable cause) {
        switch (this.kind) {
            case 11:
                ((SignalSocketListener) this.target).cancel();
                return Unit.INSTANCE;
            default:
                // Kind 8's body is not here (ResourceCloser's library is not identified).
                throw new UnsupportedOperationException("IndexedAction kind " + this.kind + " is not available");
        }
    }
}
