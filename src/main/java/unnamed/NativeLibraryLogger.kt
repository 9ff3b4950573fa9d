package unnamed

import android.util.Log

import java.util.Locale

/** Logs the native library lookup's messages. */
class NativeLibraryLogger {
    fun log(args: Array<Any>, format: String) {
        Log.d("ReLinker", String.format(Locale.US, format, *args))
    }
}
