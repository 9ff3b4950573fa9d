/*
 * Runs one DataStoreCore step as a suspend function of a flag. Variant 0 pairs execute's outcome
 * with the flag and turns any throwable into a FailedOutcome; other variants wrap the runner's
 * message. When the flag is set, the value read is the live attempt counter; otherwise it is the
 * stored attempt.
 */
package unnamed

class GuardedCallContinuation(
    private val source: DataStoreCore,
    private val attempt: Int,
    private val variant: Int,
) : suspend (Boolean) -> Any {

    override suspend fun invoke(enabled: Boolean): Any {
        return when (variant) {
            0 -> invokeFirst(enabled)
            else -> invokeSecond(enabled)
        }
    }

    private suspend fun invokeFirst(enabled: Boolean): Pair<CallOutcome, Boolean> {
        return try {
            source.execute(enabled) to enabled
        } catch (cause: Throwable) {
            val value = if (enabled) source.attemptCounter().current() else attempt
            FailedOutcome(cause, value) to enabled
        }
    }

    private suspend fun invokeSecond(enabled: Boolean): RunnerResult {
        val message = source.runner.value.run(RunnerBlock(3, null))
        val value = if (enabled) source.attemptCounter().current() else attempt
        return RunnerResult(message, message?.hashCode() ?: 0, value)
    }
}
