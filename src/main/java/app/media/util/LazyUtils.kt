package app.media.util

import android.content.Context
import app.common.core.storage.StorageUtils
import java.io.Closeable
import java.io.File

/** File and storage helpers of the audio converter. */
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
}
