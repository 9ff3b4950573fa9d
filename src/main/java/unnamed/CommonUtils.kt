package unnamed

import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** QuaberexBridge's helpers: Kotlin's equality and Play services' failed task of the token fetch. */
object CommonUtils {
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun failedTask(e: Exception): Task<Bundle> = Tasks.forException(e)
}
