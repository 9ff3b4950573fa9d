package unnamed

import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/** An open APK and the native library entry found in it. */
class NativeLibraryEntry(val kind: Int) {
    @JvmField var zipFile: ZipFile? = null
    @JvmField var entry: ZipEntry? = null
}
