package unnamed

/** Kotlin's name for the class of AppRuntime.kt, which every caller calls QuaberexRuntime. */
typealias AppRuntime = QuaberexRuntime
