/*
 * Declares two separate constants, DEFAULT and FALLBACK, both built with the same value passed to
 * Lambda's constructor, which takes the arity.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

public final class ScopeDescriptor extends Lambda {

    public static final ScopeDescriptor DEFAULT = new ScopeDescriptor(19);
    public static final ScopeDescriptor FALLBACK = new ScopeDescriptor(19);
    
    public ScopeDescriptor(int ordinal) {
        super(ordinal);
    }
}
