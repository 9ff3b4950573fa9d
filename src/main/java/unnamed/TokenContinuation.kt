package unnamed

import android.os.Bundle
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

/**
 * The installation-id steps of QuaberexBridge's token fetch (kind 4), run on [executor]:
 * kind 1 takes the installation id and sends the token request, kind 0 reads the token out of
 * its answer.
 */
class TokenContinuation<T>(
    private val fetcher: QuaberexBridge,
    private val executor: Executor,
    private val kind: Int,
) : Continuation<T, Task<Any?>> {
    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<T>): Task<Any?> {
        val rpcClient = fetcher.cache as GmsRpcClient
        if (kind == 1) {
            // The installation id must have come; its failure fails the fetch.
            task.result
            val request = Bundle()
            rpcClient.setDefaultAttributes(MessagingMetadata.defaultSenderId(rpcClient.app), request, true)
            return rpcClient.rpc.sendRequest(request) as Task<Any?>
        }
        return Tasks.forResult<Any?>(TokenResponse<T>(rpcClient).then(task))
    }
}
