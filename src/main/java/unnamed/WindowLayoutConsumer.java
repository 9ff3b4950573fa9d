/*
 * Function reference adapter: invoking it casts the argument to WindowLayoutInfo, passes it to the
 * receiver's MulticastConsumer.accept, and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WindowLayoutConsumer extends FunctionReferenceImpl implements Function1 {
    public WindowLayoutConsumer(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        // The superclass takes the receiver before the owner and the flags last, so the arguments
        // are reordered here.
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj) {
        ((MulticastConsumer) this.receiver).accept((WindowLayoutInfo) obj);
        return Unit.INSTANCE;
    }
}
