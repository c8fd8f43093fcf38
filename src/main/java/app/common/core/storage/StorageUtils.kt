package app.common.core.storage

import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.Closeable

/** Storage figures for reports, and quiet closing. */
object StorageUtils {

    /** Free bytes on the internal data partition. */
    @JvmStatic
    fun getAvailableMemorySize(): Long = try {
        StatFs(Environment.getDataDirectory().path).availableBytes
    } catch (e: Exception) {
        0L
    }

    /** The path of the first removable storage, or "" when there is none. */
    @JvmStatic
    fun getExtendMemoryPath(context: Context): String =
        context.getExternalFilesDirs(null).drop(1).firstOrNull { it != null }
            ?.absolutePath?.substringBefore("/Android/") ?: ""

    /** The file name extension of a path, without the dot. */
    @JvmStatic
    fun getSuffix(path: String?): String = path?.substringAfterLast('/')?.substringAfterLast('.', "") ?: ""

    @JvmStatic
    fun closeSilently(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}
