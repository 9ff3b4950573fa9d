/*
 * Gives PermissionManager a second name; both denote one type.
 */
package unnamed

typealias PermissionBridge = PermissionManager
