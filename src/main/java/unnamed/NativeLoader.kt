package unnamed

import android.util.Log

/** Runs what needs LiveKit's native library; null when the library can't be loaded. */
class NativeLoader {
    fun loadOrNull(feature: String, initializer: () -> Any?): Any? =
        try {
            initializer()
        } catch (e: UnsatisfiedLinkError) {
            Log.w("LiveKit", "$feature: the native library failed to load", e)
            null
        }
}
