package unnamed

import android.os.Bundle
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.io.IOException

/**
 * Reads the push token out of a token request's answer (QuaberexBridge kind 4): the registration
 * id (or the `unregistered` value); an error answer fails with its code ("RST" as
 * INSTANCE_ID_RESET), anything else with SERVICE_NOT_AVAILABLE.
 */
class TokenResponse<T>(private val rpcClient: GmsRpcClient) : Continuation<T, String> {
    override fun then(task: Task<T>): String {
        val data = task.getResult(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        data.getString("registration_id")?.let { return it }
        data.getString("unregistered")?.let { return it }
        val error = data.getString("error")
        if (error == "RST") {
            throw IOException("INSTANCE_ID_RESET")
        }
        throw IOException(error ?: "SERVICE_NOT_AVAILABLE")
    }
}
