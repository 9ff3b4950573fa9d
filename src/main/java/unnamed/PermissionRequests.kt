package unnamed

/** [PermissionRequester.request] under the name QuaberexBridge calls. */
suspend fun PermissionRequester.requestPermission(permission: String): Boolean = request(permission)
