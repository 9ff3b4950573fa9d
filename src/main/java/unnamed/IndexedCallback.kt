package unnamed

import kotlinx.coroutines.launch

/** The phone-setup channel's handler (kind 9): each call runs permissionQuery in the manager's scope. */
class IndexedCallback(val kind: Int, private val manager: PermissionManager) : MethodCallHandler {
    override fun onMethodCall(call: MethodInvocation, result: ChannelResult) {
        manager.scope.launch { permissionQuery(call, manager, result) }
    }
}
