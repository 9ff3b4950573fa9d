package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;

/** Kotlin's FunctionReferenceImpl with the compiled argument order; e is the bound receiver. */
public abstract class v10 extends FunctionReferenceImpl {
    public final Object e;

    public v10(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, receiver, owner, name, signature, flags);
        this.e = receiver;
    }
}
