/*
 * Runs a suspending two-argument block with a continuation and exposes the scope it executes in.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface BlockRunner {
    Object runBlock(Function2 function, Continuation continuation);

    ExecutionScope getScope();
}
