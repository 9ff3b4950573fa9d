package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The function reference `plugin::requestPermission` handed to the native handlers as their
 * [PermissionRequester] ([kind] is the reference's class id, 1 to 4). The plugin answers null
 * while another request is pending: that grants nothing, so it reads as false.
 */
class Permissions(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), PermissionRequester {
    override suspend fun request(permission: String): Boolean = (boundReceiver as VideoPlugin).requestPermission(permission) ?: false
}
