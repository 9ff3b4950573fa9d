package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WindowLayoutConsumer extends FunctionReferenceImpl implements Function1 {
    public WindowLayoutConsumer(int i, int i2, Class cls, Object obj, String str, String str2) {
        super(i, obj, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj) {
        ((mn0) this.receiver).a((WindowLayoutInfo) obj);
        return Unit.INSTANCE;
    }
}
