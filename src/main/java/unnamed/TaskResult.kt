package unnamed

/** Play services' Task, of any result (QuaberexBridge kind 4). */
typealias TaskResult = com.google.android.gms.tasks.Task<*>
