package unnamed

/** The localized-text helper, AppRuntime.kt's QuaberexRuntime. */
typealias NotificationHelper = QuaberexRuntime
