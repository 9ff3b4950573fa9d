package unnamed

import android.os.Bundle
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

/**
 * The direct token request's second try (QuaberexBridge kind 4): when Play services answers
 * that it takes requests by messenger (`google.messenger`), the request is sent once more;
 * any other outcome is passed on.
 */
class RpcFallback(private val kind: Int, private val rpc: CloudRpc, private val data: Bundle) :
    Continuation<Bundle, Task<Bundle>> {
    override fun then(task: Task<Bundle>): Task<Bundle> {
        if (task.isSuccessful && task.result?.containsKey("google.messenger") == true) {
            return rpc.sendRequest(data)
        }
        return task
    }
}
