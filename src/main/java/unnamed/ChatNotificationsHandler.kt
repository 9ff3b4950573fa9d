/*
 * ChatNotificationsHandler is just another name for the Notifier type.
 */
package unnamed

typealias ChatNotificationsHandler = Notifier
