/*
 * Builds the transfer model for a local path. The subclass is picked from the given MIME type, or
 * from the extension when that is null. Type, size and modification time are filled in from the
 * file. The other functions query PackageManager, turning any exception into false, -1 or null.
 */
package app.client.core.util.file

import android.content.Context
import app.common.CommonEnv
import app.files.model.LocalFile
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import app.common.FileTypeChecker
import java.io.File

/** Makes the file model for a path by its MIME type, and answers what is installed. */
object MediaFileFactory {

    @JvmStatic
    fun create(path: String, mimeType: String?): MediaFile {
        val type = mimeType ?: FileTypeChecker.getMimeType(path)
        val file = when {
            FileTypeChecker.isImage(type) -> PhotoFile(path)
            FileTypeChecker.isVideo(type) -> VideoFile(path)
            FileTypeChecker.isAudio(type) -> AudioFile(path)
            FileTypeChecker.isApk(type) -> ApkFile(path)
            else -> LocalFile(null, path)
        }
        val source = File(path)
        file.mimeType = type
        // A path with no file behind it gets size 0 and date 0, as java.io.File reports them.
        file.size = source.length()
        file.modifyDate = source.lastModified()
        return file
    }

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun getInstalledVersionCode(packageName: String): Long = try {
        val info = CommonEnv.context.packageManager.getPackageInfo(packageName, 0)
        // longVersionCode exists from API 28; older releases only offer the int versionCode.
        if (android.os.Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    } catch (e: Exception) {
        -1L
    }

    @JvmStatic
    fun getInstalledVersionName(packageName: String): String? = try {
        CommonEnv.context.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}
