/*
 * Sends an "answer" command through the call service's coordinator, targeting describe and reusing
 * it as the description when withDescription is true.
 */
package unnamed

import dev.quaberex.native_calls.QuaberexCallService

class AnswerCallSender(
    private val callService: QuaberexCallService,
    private val describe: String,
    private val withDescription: Boolean
) {
    suspend operator fun invoke() {
        callService.coordinator
            .sendCommand("answer", target = describe, description = if (withDescription) describe else null)
    }
}
