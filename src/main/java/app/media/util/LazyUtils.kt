package app.media.util

import android.content.Context
import app.common.core.storage.StorageUtils
import java.io.Closeable
import java.io.File

/** File and storage helpers of the audio converter; the network state the player's controls show. */
object LazyUtils {

    /** Makes the output's folder and removes an old output file. */
    @JvmStatic
    fun prepareOutput(path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        if (file.exists()) file.delete()
    }

    @JvmStatic
    fun availableMemory(): Long = StorageUtils.getAvailableMemorySize()

    @JvmStatic
    fun extendMemoryPath(context: Context?): String = if (context == null) "" else StorageUtils.getExtendMemoryPath(context)

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) = StorageUtils.closeSilently(closeable)

    @JvmStatic
    fun fileSuffix(path: String?): String = StorageUtils.getSuffix(path)

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = getNetworkType(context) != "unknown"

    /** "wifi", "mobile" or another connected network's type name; "unknown" when not connected. */
    @JvmStatic
    fun getNetworkType(context: Context?): String {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?
        val info = manager?.activeNetworkInfo
        if (info == null || !info.isConnected) return "unknown"
        return when (info.type) {
            android.net.ConnectivityManager.TYPE_WIFI -> "wifi"
            android.net.ConnectivityManager.TYPE_MOBILE -> "mobile"
            else -> info.typeName.lowercase()
        }
    }
}
