package unnamed

/** The localized-text helper, AppRuntime.kt's QuaberexRuntime. */
typealias Localizer = QuaberexRuntime
