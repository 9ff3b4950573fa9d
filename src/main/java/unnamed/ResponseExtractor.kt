package unnamed

import android.os.Bundle
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.io.IOException

/**
 * The IPC token request's answer (QuaberexBridge kind 4): the answered bundle, or an
 * IOException("SERVICE_NOT_AVAILABLE") carrying the failure.
 */
class ResponseExtractor private constructor() : Continuation<Bundle, Bundle> {
    override fun then(task: Task<Bundle>): Bundle {
        if (task.isSuccessful) {
            return task.result
        }
        throw IOException("SERVICE_NOT_AVAILABLE", task.exception)
    }

    companion object {
        @JvmField
        val INSTANCE = ResponseExtractor()
    }
}
