package unnamed

import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/** An open APK and the native library entry found in it. */
class lw(val kind: Int) {
    @JvmField var e: ZipFile? = null
    @JvmField var f: ZipEntry? = null
}
