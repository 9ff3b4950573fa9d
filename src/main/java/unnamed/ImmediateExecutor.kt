package unnamed

import java.util.concurrent.Executor

/** The shared [InlineExecutor] of the token fetch's RPC steps. */
object ImmediateExecutor {
    @JvmField
    val INSTANCE: Executor = InlineExecutor(0)
}
