package unnamed;

/**
 * Runs a two-argument block with a continuation and exposes the scope it runs in.
 */
public interface BlockRunner {
    Object runBlock(TwoArgFunction function, ContinuationRef continuation);

    ExecutionScope getScope();
}
