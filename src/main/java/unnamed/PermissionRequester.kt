package unnamed

/** Asks the user for a runtime permission; true when it is granted. */
interface PermissionRequester {
    suspend fun request(permission: String): Boolean
}
