package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KCallable;
import kotlin.reflect.KClass;

public abstract class CallableReference implements KCallable, Serializable {
    /**
     * Marked transient, so it is not serialized with the other fields.
     */
    public transient KCallable cachedReference;
    public final Class owner;
    public final boolean topLevel;
    public final String name;
    public final Object receiver;
    public final String signature;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean topLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.topLevel = topLevel;
    }

    public abstract KCallable createReference();

    /**
     * Top-level callables wrap owner directly in a ClassReference, and all others go through
     * Reflection.createKotlinClass.
     */
    public final KClass getReflected() {
        if (this.topLevel) {
            return new ClassReference(this.owner);
        }
        return Reflection.createKotlinClass(this.owner);
    }

}
