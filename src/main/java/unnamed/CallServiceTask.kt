/*
 * Runs one call-service step chosen by caseIndex, as a suspend function object, so instances can
 * be passed to the connection manager as callbacks. The default case registers the call with the
 * manager and hands it a case-7 instance as its disconnect callback. That case-7 instance runs
 * case 6 under a timeout. Each case acts for the one callId through the shared service and its
 * coordinator.
 */
package unnamed

import android.net.Uri
import dev.quaberex.native_calls.QuaberexCallService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlin.coroutines.Continuation

class CallServiceTask(
    @JvmField val service: QuaberexCallService,
    @JvmField val callId: String,
    @JvmField val caseIndex: Int
) : suspend (Any?) -> Unit {
    // The form IncomingCallActivity builds: the third argument is the (unused) completion.
    constructor(service: QuaberexCallService, callId: String, completion: Continuation<*>?, caseIndex: Int) :
        this(service, callId, caseIndex)

    // The argument is the coroutine scope, or the disconnect cause when this task is the disconnect callback (case 7).
    override suspend fun invoke(argument: Any?) {
        when (caseIndex) {
            0 -> try {
                service.endCall(callId)
            } catch (error: CancellationException) {
                // Cancellation is rethrown ahead of the generic catch so that a cancelled
                // coroutine stops instead of falling into the fallback.
                throw error
            } catch (error: Exception) {
                // The fallback message is sent only if the service still knows the call after
                // endCall failed.
                if (service.hasCall(callId)) {
                    service.coordinator.dispatchMessage(callId)
                }
            }
            1 -> {
                // yield lets other pending coroutines on the dispatcher run before the call is
                // released.
                yield()
                service.releaseCall(callId)
            }
            2, 3 -> service.coordinator.dispatchMessage(callId)
            4 -> {
                // Polls the coordinator every two seconds while the call is still known.
                while (service.hasCall(callId)) {
                    try {
                        service.coordinator.heartbeat()
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        // A failed poll is retried after the next delay.
                    }
                    // delay is also a cancellation point, and once the call is gone the loop ends
                    // at the next check.
                    delay(2000L)
                }
            }
            5 -> try {
                // The state is set to false before confirm, and if either call throws, a message
                // is dispatched instead.
                service.coordinator.updateState(callId, false)
                service.coordinator.confirm(callId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                service.coordinator.dispatchMessage(callId)
            }
            6 -> service.coordinator.notifyChanged(service.callLabel(callId), callId = callId)
            7 -> {
                if (service.hasCall(callId)) {
                    // Runs case 6 for the same service and call; if it takes longer than 4000 ms,
                    // withTimeout cancels it and throws TimeoutCancellationException out of this
                    // task.
                    withTimeout(4000L) { CallServiceTask(service, callId, 6)(this) }
                }
            }
            else -> {
                try {
                    service.manager.prepare()
                    // The direction code is 1 for an incoming call and 2 otherwise, and the media
                    // code is 2 for video and 1 otherwise.
                    service.manager.register(
                        ConnectionRequest(
                            Uri.parse("quaberex:${callId}"),
                            if (service.incoming) 1 else 2,
                            if (service.video) 2 else 1
                        ),
                        ConnectTask(service, callId),
                        CallServiceTask(service, callId, 7),
                        ActionTask(service, callId, 2),
                        ActionTask(service, callId, 3),
                        SessionTask(1, service, callId)
                    )
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    service.coordinator.dispatchMessage(callId)
                } finally {
                    // Runs whether register returns, throws or is cancelled, so the call is
                    // disconnected once this case ends.
                    service.disconnect(callId)
                }
            }
        }
    }
}
